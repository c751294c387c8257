package app.account

import account.Account
import android.os.Looper
import app.ui.ItemCardBinding
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountCardTest {

    @Test
    fun cardShowsTheAccountEmailAndFollowsItsChanges() {
        val controller = TestProcess.themedActivity()
        val activity = controller.setup().get()
        val accountState = MutableStateFlow<Account?>(Account("first@mail.example"))

        val binding = ItemCardBinding.inflate(activity.layoutInflater, null, false)
        binding.viewModel = object : AccountViewModel() {
            override val account = accountState
        }
        binding.lifecycleOwner = activity
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("first@mail.example", binding.emailText.text.toString())
        assertEquals(R.id.sync_button, binding.actionButton.id)

        accountState.value = Account("second@mail.example")
        shadowOf(Looper.getMainLooper()).idle()
        binding.executePendingBindings()
        assertEquals("second@mail.example", binding.emailText.text.toString())
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
