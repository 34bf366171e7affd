/*
 * Defines local label and conversation records and decodes them from native byte buffers. Fields
 * are read in declaration order and must match the native encoding: an unsigned id then a string,
 * and for a counted label a nested label then a signed count.
 */
package uniffi.proton_mail_db

import java.nio.ByteBuffer
import uniffi.proton_mail_uniffi.*

data class LocalLabel(val id: ULong, val name: String)
data class LocalConversation(val id: ULong, val subject: String)
data class LocalLabelWithCount(val label: LocalLabel, val count: Long)

object FfiConverterTypeLocalLabel : FfiConverterRustBuffer<LocalLabel> {
    // The id is read as a signed long and its bits are reinterpreted, so ids above Long.MAX_VALUE
    // survive intact.
    override fun read(buf: ByteBuffer) = LocalLabel(FfiConverterULong.read(buf), FfiConverterString.read(buf))
}

object FfiConverterTypeLocalConversation : FfiConverterRustBuffer<LocalConversation> {
    override fun read(buf: ByteBuffer) = LocalConversation(FfiConverterULong.read(buf), FfiConverterString.read(buf))
}

object FfiConverterTypeLocalLabelWithCount : FfiConverterRustBuffer<LocalLabelWithCount> {
    override fun read(buf: ByteBuffer) = LocalLabelWithCount(FfiConverterTypeLocalLabel.read(buf), FfiConverterLong.read(buf))
}
