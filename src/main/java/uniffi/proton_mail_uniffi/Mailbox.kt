/*
 * Wraps a native mailbox object, reached through the JNA-loaded UniffiLib functions, in a Kotlin
 * class. Each method passes this object's pointer, its arguments (lowered by FfiConverter objects)
 * and a status slot to one native function, then lifts the native result back into Kotlin types. A
 * Mailbox is built from a MailUserContext, from an existing pointer, or as a pointerless fake. The
 * cleaner registered at construction frees the native object. Methods marked with @Throws report
 * native failures as MailboxException; the others use the plain call path.
 */
package uniffi.proton_mail_uniffi

import com.sun.jna.Pointer
import uniffi.proton_api_mail.FfiConverterTypeLabelType
import uniffi.proton_api_mail.LabelType
import uniffi.proton_mail_db.FfiConverterTypeLocalLabel
import uniffi.proton_mail_db.LocalConversation
import uniffi.proton_mail_db.LocalLabel
import uniffi.proton_mail_db.LocalLabelWithCount

open class Mailbox: FFIObject, MailboxInterface
{

    /**
     * @suppress
     */
    constructor(pointer: Pointer) : super(pointer)

    /**
    * @suppress
    * This constructor can be used to instantiate a fake object. Any
    * attempt to actually use an object constructed this way will fail as there is no
    * connected Rust object.
    */
    constructor(noPointer: NoPointer) : super(noPointer)

    // Creates the native mailbox from the lowered context before the delegated pointer constructor
    // runs, so a failure surfaces as MailboxException and no Kotlin object is built.
    constructor(`ctx`: MailUserContext) :
        this(
    uniffiRustCallWithError(MailboxException) { _status ->
    UniffiLib.INSTANCE.uniffi_proton_mail_uniffi_fn_constructor_mailbox_new(
        FfiConverterTypeMailUserContext.lower(`ctx`),_status)
}
    )

    // The clean action receives only the pointer and not this object, so it can run once the
    // Mailbox itself is unreachable.
    protected override val cleanable: UniffiCleaner.Cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        // The null check skips freeing when there is no pointer, as with an object built through
        // NoPointer.
        override fun run() {
            pointer?.let { ptr ->
                uniffiRustCall() { status ->
                    UniffiLib.INSTANCE.uniffi_proton_mail_uniffi_fn_free_mailbox(ptr, status)
                }
            }
        }
    }

    // Asks native code for a second handle to the same mailbox; the non-null assertion makes this
    // throw on an object built without a pointer.
    override fun uniffiClonePointer(): Pointer {
        return uniffiRustCall() { status ->
            UniffiLib.INSTANCE.uniffi_proton_mail_uniffi_fn_clone_mailbox(pointer!!, status)
        }
    }

    // Uses the plain call path, so unlike conversations it declares no MailboxException.
    override fun `activeLabel`(): LocalLabel =  
        FfiConverterTypeLocalLabel.lift(callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_proton_mail_uniffi_fn_method_mailbox_active_label(
        it, _status)
}
        })

    // The count is passed through as a signed Long, and the returned native sequence is lifted
    // into a Kotlin list of LocalConversation.
    @Throws(MailboxException::class)
    override fun `conversations`(`count`: kotlin.Long): List<LocalConversation> {
        return FfiConverterSequenceTypeLocalConversation.lift(
    callWithPointer {
    uniffiRustCallWithError(MailboxException) { _status ->
    UniffiLib.INSTANCE.uniffi_proton_mail_uniffi_fn_method_mailbox_conversations(
        it, FfiConverterLong.lower(`count`),_status)
}
    }
        )
    }

    @Throws(MailboxException::class)
    override fun `labelsByType`(`labelType`: LabelType): List<LocalLabelWithCount> {
        return FfiConverterSequenceTypeLocalLabelWithCount.lift(
    callWithPointer {
    uniffiRustCallWithError(MailboxException) { _status ->
    UniffiLib.INSTANCE.uniffi_proton_mail_uniffi_fn_method_mailbox_labels_by_type(
        it, FfiConverterTypeLabelType.lower(`labelType`),_status)
}
    }
        )
    }

    // Both the limit and the callback are lowered and handed to native code, which returns a
    // handle that is lifted into a MailboxConversationLiveQuery.
    override fun `newConversationObservedQuery`(`limit`: kotlin.Long, `cb`: MailboxLiveQueryUpdatedCallback): MailboxConversationLiveQuery {
        return FfiConverterTypeMailboxConversationLiveQuery.lift(
    callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_proton_mail_uniffi_fn_method_mailbox_new_conversation_observed_query(
        it, FfiConverterLong.lower(`limit`),FfiConverterTypeMailboxLiveQueryUpdatedCallback.lower(`cb`),_status)
}
    }
        )
    }

    // This method and the label and system variants below share one shape and differ only in which
    // native constructor they call.
    override fun `newFolderLabelsObservedQuery`(`cb`: MailboxLiveQueryUpdatedCallback): MailboxLabelsLiveQuery =  
        FfiConverterTypeMailboxLabelsLiveQuery.lift(callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_proton_mail_uniffi_fn_method_mailbox_new_folder_labels_observed_query(
        it, FfiConverterTypeMailboxLiveQueryUpdatedCallback.lower(`cb`),_status)
}
        })

    override fun `newLabelLabelsObservedQuery`(`cb`: MailboxLiveQueryUpdatedCallback): MailboxLabelsLiveQuery =  
        FfiConverterTypeMailboxLabelsLiveQuery.lift(callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_proton_mail_uniffi_fn_method_mailbox_new_label_labels_observed_query(
        it, FfiConverterTypeMailboxLiveQueryUpdatedCallback.lower(`cb`),_status)
}
        })

    override fun `newSystemLabelsObservedQuery`(`cb`: MailboxLiveQueryUpdatedCallback): MailboxLabelsLiveQuery =  
        FfiConverterTypeMailboxLabelsLiveQuery.lift(callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_proton_mail_uniffi_fn_method_mailbox_new_system_labels_observed_query(
        it, FfiConverterTypeMailboxLiveQueryUpdatedCallback.lower(`cb`),_status)
}
        })

    // Returns Unit; a null cb is lowered through the optional converter, so native code receives
    // it as absent.
    @Throws(MailboxException::class)
    override fun `switchLabel`(`labelId`: kotlin.ULong, `messageCount`: kotlin.Long, `cb`: MailboxBackgroundResult?) =
        callWithPointer {
    uniffiRustCallWithError(MailboxException) { _status ->
    UniffiLib.INSTANCE.uniffi_proton_mail_uniffi_fn_method_mailbox_switch_label(
        it, FfiConverterULong.lower(`labelId`),FfiConverterLong.lower(`messageCount`),FfiConverterOptionalTypeMailboxBackgroundResult.lower(`cb`),_status)
}
    }

    companion object
}
