/*
 * Binds Kotlin to the native proton_mail_uniffi library through JNA, with UniffiLib declaring the
 * entry points. Every native call passes a RustCallStatus for the native side to fill in, and
 * uniffiRustCallWithError turns a nonzero status code into a thrown exception lifted from the
 * error buffer. Returned RustBuffers are copied into a ByteBuffer, decoded field by field in a
 * fixed order by the converters, and then freed natively. Listeners are lowered into JNA
 * callbacks, and native object pointers are wrapped in thin handle classes.
 */
package uniffi.proton_mail_uniffi

import com.sun.jna.*
import java.nio.ByteBuffer
import uniffi.proton_mail_db.*

object NoPointer

/**
 * The pointer is null when built from NoPointer; callWithPointer hands each block a fresh clone
 * from uniffiClonePointer, not the stored pointer.
 */
abstract class FFIObject(protected val pointer: Pointer?) {
    constructor(noPointer: NoPointer) : this(null as Pointer?)
    protected abstract val cleanable: UniffiCleaner.Cleanable
    abstract fun uniffiClonePointer(): Pointer
    fun <R> callWithPointer(block: (Pointer) -> R) = block(uniffiClonePointer())
}

class UniffiCleaner {
    fun interface Cleanable { fun clean() }
    private val cleaner = java.lang.ref.Cleaner.create()
    /**
     * Cleaner runs the action at most once, either when clean is called or after value becomes
     * unreachable; an action that references value keeps it reachable, so it then only runs
     * through clean.
     */
    fun register(value: Any, action: Runnable) = Cleanable(cleaner.register(value, action)::clean)
}

/**
 * JNA lays out and passes this struct by value, so the field order must match the native layout:
 * capacity, len, then data.
 */
@Structure.FieldOrder("capacity", "len", "data")
class RustBuffer : Structure(), Structure.ByValue {
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null
}

/**
 * A code of zero means success; any other code means error_buf holds the encoded error.
 */
@Structure.FieldOrder("code", "error_buf")
class RustCallStatus : Structure() {
    @JvmField var code: Byte = 0
    @JvmField var error_buf = RustBuffer()
}

fun interface UniffiRustCallStatusErrorHandler<E> { fun lift(errorBuf: RustBuffer): E }

fun <U, E : Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (RustCallStatus) -> U): U {
    val status = RustCallStatus()
    // The status is checked only after the callback returns, so a failed call throws and its
    // result is discarded.
    return callback(status).also { if (status.code.toInt() != 0) throw errorHandler.lift(status.error_buf) }
}

/**
 * Calls without a typed error handler raise RuntimeException, with the message decoded from the
 * error buffer.
 */
fun <U> uniffiRustCall(callback: (RustCallStatus) -> U): U = uniffiRustCallWithError({ RuntimeException(FfiConverterString.lift(it)) }, callback)

class MailboxException(message: String) : Exception(message) {
    companion object : UniffiRustCallStatusErrorHandler<MailboxException> {
        override fun lift(errorBuf: RustBuffer) = MailboxException(FfiConverterString.lift(errorBuf))
    }
}

interface UniffiLib : Library {
    companion object {
        /**
         * The library is loaded on first access to INSTANCE, so a load failure shows up at the
         * first native call, not at class load.
         */
        val INSTANCE: UniffiLib by lazy { Native.load("proton_mail_uniffi", UniffiLib::class.java) }
        val CLEANER = UniffiCleaner()
    }
    fun ffi_proton_mail_uniffi_rustbuffer_free(buf: RustBuffer, status: RustCallStatus)
    fun uniffi_proton_mail_uniffi_fn_constructor_mailbox_new(ctx: Pointer, status: RustCallStatus): Pointer
    fun uniffi_proton_mail_uniffi_fn_clone_mailbox(ptr: Pointer, status: RustCallStatus): Pointer
    fun uniffi_proton_mail_uniffi_fn_free_mailbox(ptr: Pointer, status: RustCallStatus)
    fun uniffi_proton_mail_uniffi_fn_method_mailbox_active_label(ptr: Pointer, status: RustCallStatus): RustBuffer
    fun uniffi_proton_mail_uniffi_fn_method_mailbox_conversations(ptr: Pointer, count: Long, status: RustCallStatus): RustBuffer
    fun uniffi_proton_mail_uniffi_fn_method_mailbox_labels_by_type(ptr: Pointer, labelType: Int, status: RustCallStatus): RustBuffer
    fun uniffi_proton_mail_uniffi_fn_method_mailbox_new_conversation_observed_query(ptr: Pointer, limit: Long, cb: UniffiCallback, status: RustCallStatus): Pointer
    fun uniffi_proton_mail_uniffi_fn_method_mailbox_new_folder_labels_observed_query(ptr: Pointer, cb: UniffiCallback, status: RustCallStatus): Pointer
    fun uniffi_proton_mail_uniffi_fn_method_mailbox_new_label_labels_observed_query(ptr: Pointer, cb: UniffiCallback, status: RustCallStatus): Pointer
    fun uniffi_proton_mail_uniffi_fn_method_mailbox_new_system_labels_observed_query(ptr: Pointer, cb: UniffiCallback, status: RustCallStatus): Pointer
    fun uniffi_proton_mail_uniffi_fn_method_mailbox_switch_label(ptr: Pointer, labelId: Long, messageCount: Long, cb: UniffiCallback?, status: RustCallStatus)
}

interface FfiConverterRustBuffer<T> {
    fun read(buf: ByteBuffer): T
    /**
     * Copies len bytes out of native memory and decodes them, then frees the buffer in finally so
     * it is released even when decoding throws; data must be non-null.
     */
    fun lift(rbuf: RustBuffer): T = try {
        read(ByteBuffer.wrap(rbuf.data!!.getByteArray(0, rbuf.len.toInt())))
    } finally {
        // The free goes through uniffiRustCall, so if it fails, its RuntimeException replaces any
        // exception thrown by read.
        uniffiRustCall { UniffiLib.INSTANCE.ffi_proton_mail_uniffi_rustbuffer_free(rbuf, it) }
    }
}

object FfiConverterLong {
    /**
     * Reads eight bytes in the buffer's order; a buffer from ByteBuffer.wrap defaults to
     * big-endian.
     */
    fun read(buf: ByteBuffer) = buf.getLong()
    fun lower(value: Long) = value
}

object FfiConverterULong {
    /**
     * Keeps the same 64 bits, so a read of -1 becomes 18446744073709551615u; lower reverses this.
     */
    fun read(buf: ByteBuffer) = buf.getLong().toULong()
    fun lower(value: ULong) = value.toLong()
}

object FfiConverterString : FfiConverterRustBuffer<String> {
    /**
     * A four-byte length is followed by that many bytes decoded as UTF-8; for example, bytes 00 00
     * 00 02 48 69 give "Hi".
     */
    override fun read(buf: ByteBuffer) = ByteArray(buf.getInt()).also { buf.get(it) }.decodeToString()
}

open class FfiConverterSequence<T>(private val item: FfiConverterRustBuffer<T>) : FfiConverterRustBuffer<List<T>> {
    /**
     * A four-byte count is followed by that many items read back to back; a count of zero gives an
     * empty list.
     */
    override fun read(buf: ByteBuffer) = List(buf.getInt()) { item.read(buf) }
}

object FfiConverterSequenceTypeLocalConversation : FfiConverterSequence<LocalConversation>(FfiConverterTypeLocalConversation)
object FfiConverterSequenceTypeLocalLabelWithCount : FfiConverterSequence<LocalLabelWithCount>(FfiConverterTypeLocalLabelWithCount)

fun interface MailboxLiveQueryUpdatedCallback { fun onUpdated() }
fun interface MailboxBackgroundResult { fun onBackgroundResult() }
/**
 * The JNA-facing shape shared by both listener kinds; it takes no arguments and returns nothing.
 */
fun interface UniffiCallback : Callback { fun callback() }
// JNA holds callbacks weakly: a live query's is kept here for good.
private val liveQueryCallbacks = mutableSetOf<UniffiCallback>()

/**
 * Each call builds a new wrapper, so lowering the same listener twice adds two entries to
 * liveQueryCallbacks.
 */
object FfiConverterTypeMailboxLiveQueryUpdatedCallback { fun lower(value: MailboxLiveQueryUpdatedCallback) = UniffiCallback { value.onUpdated() }.also { liveQueryCallbacks.add(it) } }
/**
 * Null stays null, so native code receives no callback; a non-null wrapper is not added to
 * liveQueryCallbacks.
 */
object FfiConverterOptionalTypeMailboxBackgroundResult { fun lower(value: MailboxBackgroundResult?) = value?.let { UniffiCallback { it.onBackgroundResult() } } }

class MailUserContext(val pointer: Pointer)
/**
 * Passes the context's raw pointer as is, without cloning it.
 */
object FfiConverterTypeMailUserContext { fun lower(value: MailUserContext) = value.pointer }

class MailboxConversationLiveQuery(val pointer: Pointer)
object FfiConverterTypeMailboxConversationLiveQuery { fun lift(value: Pointer) = MailboxConversationLiveQuery(value) }

class MailboxLabelsLiveQuery(val pointer: Pointer)
object FfiConverterTypeMailboxLabelsLiveQuery { fun lift(value: Pointer) = MailboxLabelsLiveQuery(value) }
