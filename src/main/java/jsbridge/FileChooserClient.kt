/*
 * Handles WebView file-chooser requests with a system chooser that offers image picking plus a
 * camera capture entry. The WebView's callback and the camera output uri are kept in public
 * fields. notifyMediaScanner later broadcasts that same uri so the media store can index the
 * photo. jsContext must be assigned before any of this runs.
 */
package jsbridge

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.text.format.DateFormat
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import java.io.File
import java.util.Calendar
import java.util.Locale
import androidx.core.app.ActivityCompat

class FileChooserClient : WebChromeClient() {
    var imageUri: Uri? = null
    var fileCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Reading this before it is assigned throws, and both methods here read it first.
     */
    lateinit var jsContext: JsBridgeSession

    fun notifyMediaScanner() {
        val activity = jsContext.activityRef?.get() ?: return
        val media = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        media.data = imageUri
        activity.sendBroadcast(media)
    }

    override fun onShowFileChooser(
        webView: WebView,
        valueCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        fileCallback = valueCallback
        // The name follows IMG_yyyyMMdd_HHmmss.jpg, filled with the current time.
        val fileName = "IMG_" + DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg"
        // On Q and later, with a live activity, a MediaStore row is inserted, and insert can
        // return null. Otherwise the uri points to a file in Pictures, or in DCIM when Pictures
        // does not exist. No file is created here.
        imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && jsContext.activityRef?.get() != null) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            jsContext.activityRef?.get()?.contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } else {
            //保存在sd卡指定文件夹
            var fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            if (!fileDir.exists()) {
                fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            }
            Uri.fromFile(File(fileDir.absolutePath, fileName))
        }

        //Camera
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)

        //Pick
        val action: String = if (fileChooserParams.acceptTypes.contains("image/*")) {
            Intent.ACTION_PICK
        } else {
            Intent.ACTION_GET_CONTENT
        }
        val pickIntent = Intent(action, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        //Chooser
        val chooser = Intent.createChooser(pickIntent, "Image Chooser")
        // The camera intent is added as an extra initial choice next to the pick intent.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(captureIntent))
        //Call out
        val activity = jsContext.activityRef?.get() ?: return true
        // Request code 1001 marks this launch in the activity's result.
        ActivityCompat.startActivityForResult(activity, chooser, 1001, null)
        return true
    }
}
