/*
 * Singleton activity-result callback whose onActivityResult takes no action on the returned
 * result.
 */
package cn.com.cynoro.ui.home.activity

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

 internal object AppDetailResultCallback : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {

    }
}
