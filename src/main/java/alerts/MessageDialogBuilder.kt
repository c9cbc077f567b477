package alerts

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** The app's builder for a plain message dialog. */
class MessageDialogBuilder(context: Context) : AlertDialog.Builder(context)
