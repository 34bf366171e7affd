/*
 * Runs a mailbox against a temporary text file that a native stub context reads, checking plain
 * reads, failures and the order of notifications. It ends with a command-line example that prints
 * the mailbox and then switches labels.
 */
package uniffi.proton_mail_uniffi

import com.sun.jna.NativeLibrary
import java.io.File
import kotlin.test.*
import uniffi.proton_api_mail.LabelType
import uniffi.proton_mail_db.*

// The context that the sign-in (not rebuilt) hands over.
fun context(mailboxFile: String) = MailUserContext(
    NativeLibrary.getInstance("proton_mail_uniffi").getFunction("stub_user_context_new").invokePointer(arrayOf(mailboxFile)))

class MailboxTest {
    private val file = File.createTempFile("mailbox", "").apply {
        deleteOnExit()
        writeText("label 1 3 Inbox\nlabel 2 2 Work\nlabel 3 1 Red\nconv 7 1 Hi there\nconv 8 1 Plan\nconv 8 2 Plan\n")
    }
    private val mailbox = Mailbox(context(file.path))

    @Test fun reads() {
        // A context for the path with x appended must make construction throw.
        assertFailsWith<MailboxException> { Mailbox(context(file.path + "x")) }
        assertEquals(LocalLabel(1u, "Inbox"), mailbox.activeLabel())
        assertEquals(listOf(LocalConversation(7u, "Hi there")), mailbox.conversations(1))
        assertEquals(listOf(LocalLabelWithCount(LocalLabel(2u, "Work"), 1)), mailbox.labelsByType(LabelType.FOLDER))
    }

    @Test fun switchesLabelAndNotifies() {
        val seen = mutableListOf<Any>()
        // The listener queries again with the same limit of 9 and records what it sees.
        mailbox.newConversationObservedQuery(9) { seen.add(mailbox.conversations(9)) }
        mailbox.newLabelLabelsObservedQuery { seen.add("labels") }
        // Label 5 is not among the file's labels, so the switch must throw without adding anything
        // to seen.
        assertFailsWith<MailboxException> { mailbox.switchLabel(5u, 5, null) }
        // The line is appended before the switch, so the refresh that the switch triggers sees
        // conversation 6.
        file.appendText("conv 6 3 Late\n")
        mailbox.switchLabel(3u, 5) { seen.add("fetched") }
        // Expects the conversation query first, then the label query, then the background result.
        assertEquals(listOf(listOf(LocalConversation(6u, "Late")), "labels", "fetched"), seen)
    }
}

// The example: shows the mailbox file args[0], then switches to label args[1].
fun main(args: Array<String>) {
    val mailbox = Mailbox(context(args[0]))
    val show = MailboxLiveQueryUpdatedCallback {
        println("${mailbox.activeLabel()}: ${mailbox.conversations(50)}")
        LabelType.entries.forEach { println(mailbox.labelsByType(it)) }
    }
    // Prints the current state once before registering, so the first output does not depend on an
    // update.
    show.onUpdated()
    mailbox.newConversationObservedQuery(50, show)
    // Passing null means no background result is reported.
    mailbox.switchLabel(args[1].toULong(), 50, null)
}
