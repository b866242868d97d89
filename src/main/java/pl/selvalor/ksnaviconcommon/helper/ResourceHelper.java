package pl.selvalor.ksnaviconcommon.helper;

import pl.selvalor.ksandroidcommon.Ref;
import pl.selvalor.ksnaviconcommon.NaviconApplication;

public class ResourceHelper {
    public static String getResourceString(int resId) {
        return NaviconApplication.getInstance().getResourceString(resId);
    }

    // If refString != null set refString value to string from resources
    // Return resource string
    public static String setRefStringFromResource(Ref<String> refString, int resId) {
        // With a null ref the resource is not looked up and null is returned.
        if (refString != null) {
            String localString = getResourceString(resId);
            refString.set(localString);
            return localString;
        }

        return null;
    }
}
