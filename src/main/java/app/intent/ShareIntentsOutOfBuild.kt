package app.intent

// ShareIntents.createGeoIntent, out of the build until ActionLambda (its URL kind, 10) and
// SwitchFunction (id 26, the maps app) are: then it goes back into ShareIntents.

import android.content.Intent
import app.dialogs.ActionLambda
import app.location4.LocationData2
import app.preview.SwitchFunction

private class ShareIntentsOutOfBuild {
    fun createGeoIntent(locationData: LocationData2): Intent {
        // With the 0,0 origin and q=latitude,longitude, map apps search for and mark the location
        // itself.
        val geo = "geo:0,0?q=${locationData.position().coordinates.latitude},${locationData.position().coordinates.longitude}"
        return createIntent(ActionLambda(geo, 10, SwitchFunction(26)))
    }

}
