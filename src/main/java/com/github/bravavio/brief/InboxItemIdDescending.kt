/*
 * Orders inbox items by message id, largest first, by swapping the arguments.
 */
package com.github.bravavio.brief

internal class InboxItemIdDescending : Comparator<BriefActivity.InboxItem> {
    override fun compare(o1: BriefActivity.InboxItem, o2: BriefActivity.InboxItem) = o2.messageId.compareTo(o1.messageId)
}
