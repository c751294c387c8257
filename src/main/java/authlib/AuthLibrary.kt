package authlib

import android.os.Bundle
import androidx.fragment.app.Fragment
import util.UserInfo
import kotlin.reflect.KClass

/** The auth screens' setup, made at app start. */
object AuthLibrary {
    /** [detailsContentFactory] gives the details screen's child content for the signed-in user. */
    class Config(val detailsContentFactory: ((UserInfo) -> Pair<KClass<out Fragment>, Bundle?>?)?)

    var config: Config? = null
}
