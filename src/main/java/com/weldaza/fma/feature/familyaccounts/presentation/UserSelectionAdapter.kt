/*
 * Lists family members, labelling restricted and selected ones. Restricted rows are dimmed, and
 * taps on the other rows go to the callback.
 */
package com.weldaza.fma.feature.familyaccounts.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemUserBinding
import com.weldaza.fma.R
import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/** The family as rows; a tap on a member who is not restricted reports their id. */
class UserSelectionAdapter(
    owner: LifecycleOwner,
    private val onUserClick: (IdentityUserId) -> Unit,
) : ListAdapter<FamilyAccountUser, UserSelectionAdapter.Holder>(Diff) {

    /**
     * Holds the name and status views, looked up once per holder.
     */
    class Holder(binding: ItemUserBinding) : RecyclerView.ViewHolder(binding.root) {
        val name: TextView = binding.userName
        val status: TextView = binding.userStatus
    }

    /**
     * Inflates the item layout through data binding without attaching it to the parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.view_user_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = getItem(position)
        holder.name.text = user.displayName
        // Restricted wins over selected, so a restricted member never shows as selected; everyone
        // else gets a blank status.
        holder.status.text = when {
            user.isRestricted -> holder.itemView.context.getString(R.string.user_restricted)
            user.isSelected -> holder.itemView.context.getString(R.string.user_selected)
            else -> ""
        }
        holder.itemView.isEnabled = !user.isRestricted
        holder.itemView.alpha = if (user.isRestricted) 0.5f else 1f
        // The listener is set or cleared on every bind, because recycled views keep whatever an
        // earlier row set.
        holder.itemView.setOnClickListener(if (user.isRestricted) null else View.OnClickListener { onUserClick(user.identityUserId) })
    }

    private object Diff : DiffUtil.ItemCallback<FamilyAccountUser>() {
        /**
         * Rows match by identity id, so a member whose selection flag changes is updated in place
         * instead of replaced.
         */
        override fun areItemsTheSame(a: FamilyAccountUser, b: FamilyAccountUser) = a.identityUserId == b.identityUserId
        override fun areContentsTheSame(a: FamilyAccountUser, b: FamilyAccountUser) = a == b
    }
}
