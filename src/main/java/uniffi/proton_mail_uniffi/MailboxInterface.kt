/*
 * Lists the operations a mailbox offers, with the native-backed Mailbox class as the
 * implementation in this package. These operations are reading the active label, conversations and
 * labels of a given type, starting live queries that take an update callback, and switching labels
 * with an optional result callback.
 */
package uniffi.proton_mail_uniffi

import uniffi.proton_api_mail.LabelType
import uniffi.proton_mail_db.LocalConversation
import uniffi.proton_mail_db.LocalLabel
import uniffi.proton_mail_db.LocalLabelWithCount

interface MailboxInterface {
    
    fun `activeLabel`(): LocalLabel
    
    fun `conversations`(`count`: kotlin.Long): List<LocalConversation>
    
    fun `labelsByType`(`labelType`: LabelType): List<LocalLabelWithCount>
    
    fun `newConversationObservedQuery`(`limit`: kotlin.Long, `cb`: MailboxLiveQueryUpdatedCallback): MailboxConversationLiveQuery
    
    fun `newFolderLabelsObservedQuery`(`cb`: MailboxLiveQueryUpdatedCallback): MailboxLabelsLiveQuery
    
    fun `newLabelLabelsObservedQuery`(`cb`: MailboxLiveQueryUpdatedCallback): MailboxLabelsLiveQuery
    
    fun `newSystemLabelsObservedQuery`(`cb`: MailboxLiveQueryUpdatedCallback): MailboxLabelsLiveQuery
    
    /**
     * Passing null for cb is allowed, since the parameter is nullable.
     */
    fun `switchLabel`(`labelId`: kotlin.ULong, `messageCount`: kotlin.Long, `cb`: MailboxBackgroundResult?)
    
    companion object
}
