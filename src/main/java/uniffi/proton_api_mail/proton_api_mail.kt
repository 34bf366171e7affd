/*
 * Lowers each label type to its one-based ordinal for native calls: LABEL 1, FOLDER 2, SYSTEM 3.
 */
package uniffi.proton_api_mail

enum class LabelType { LABEL, FOLDER, SYSTEM }

object FfiConverterTypeLabelType {
    fun lower(value: LabelType) = value.ordinal + 1
}
