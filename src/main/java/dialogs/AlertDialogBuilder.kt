package dialogs

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** The app's alert dialogs. */
class AlertDialogBuilder(context: Context) : MaterialAlertDialogBuilder(context)
