package com.selnera.studo.chat

import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.ClientTab
import com.selnera.studo.db.ClientTopic
import com.selnera.studo.db.VoteType
import io.realm.Realm

/**
 * A command to the chat server. [ChatManager.sendCommand] sends the simple class name and the
 * fields as JSON. A Realm passed to a constructor is read there and not sent: it fills in the
 * parent ids stored on this device (the channel of a tab, the tab of a topic), null when the
 * parent is not stored yet.
 */
sealed class ClientCommand {
    /** Set when sent; the server's answers carry it as their triggerClientCommandId. */
    var commandId: String = ""
    /** Set when the sender waits for the server's "commandAck". */
    var waitForAck: Boolean = false
}

private fun channelIdOfTab(realm: Realm, tabId: String) =
    realm.where(ClientTab::class.java).equalTo("id", tabId).findFirst()?.channelId

private fun tabIdOfTopic(realm: Realm, topicId: String) =
    realm.where(ClientTopic::class.java).equalTo("id", topicId).findFirst()?.tabId

/** Sent when the chat screens become visible or, after a second, invisible. */
class ChatViewVisibility(val visible: Boolean) : ClientCommand()

/** Tells the server that the local chat data was wiped for a new chat db version. */
class UpdatedChatDbVersion : ClientCommand()

class SubscribeChannel(val channelId: String) : ClientCommand()

/**
 * Asks for the topics of a tab. The sort scores span the topics of the tab stored here (null if
 * none), so the server can tell what to send: newer ones, or older ones when scrolling down.
 */
open class SubscribeTab(val tabId: String, realm: Realm) : ClientCommand() {
    val channelId = channelIdOfTab(realm, tabId)
    val lowestSortScore = realm.where(ClientTopic::class.java).equalTo("tabId", tabId).min("sortScore")?.toDouble()
    val highestSortScore = realm.where(ClientTopic::class.java).equalTo("tabId", tabId).max("sortScore")?.toDouble()
}

class SubscribeTabOnResume(tabId: String, realm: Realm) : SubscribeTab(tabId, realm)

class SubscribeTabWithClick(tabId: String, realm: Realm) : SubscribeTab(tabId, realm)

class SubscribeTabWithScrollDownwards(tabId: String, realm: Realm) : SubscribeTab(tabId, realm)

/** A deeplink into the tab, to the topic [topicId] if given. */
class SubscribeTabWithDeeplink(val topicId: String?, tabId: String, realm: Realm) : SubscribeTab(tabId, realm)

/** As [SubscribeTab], for the messages of a topic. */
open class SubscribeTopic(val topicId: String, realm: Realm) : ClientCommand() {
    val tabId = tabIdOfTopic(realm, topicId)
    val lowestSortScore = realm.where(ClientMessage::class.java).equalTo("topicId", topicId).min("sortScore")?.toDouble()
    val highestSortScore = realm.where(ClientMessage::class.java).equalTo("topicId", topicId).max("sortScore")?.toDouble()
}

class SubscribeTopicOnResume(topicId: String, realm: Realm) : SubscribeTopic(topicId, realm)

class SubscribeTopicWithClick(topicId: String, realm: Realm) : SubscribeTopic(topicId, realm)

class SubscribeTopicWithScrollDownwards(topicId: String, realm: Realm) : SubscribeTopic(topicId, realm)

class SubscribeTopicWithTextFieldOnFocus(topicId: String, realm: Realm) : SubscribeTopic(topicId, realm)

/** A deeplink into the topic, to the message [msgId] if given. */
class SubscribeTopicWithDeeplink(val msgId: String?, topicId: String, realm: Realm) : SubscribeTopic(topicId, realm)

/**
 * The chain of actions clicked on a channel, topic or message ([payloadId]), in click order, with
 * the text entered per action id.
 */
class ChannelUserAction(
    val payloadId: String,
    val actionIds: List<String>,
    val inputs: Map<String, Map<String, String>>,
) : ClientCommand()

class TopicUserAction(
    val payloadId: String,
    val actionIds: List<String>,
    val inputs: Map<String, Map<String, String>>,
    realm: Realm,
) : ClientCommand() {
    val tabId = tabIdOfTopic(realm, payloadId)
}

class MessageUserAction(
    val payloadId: String,
    val actionIds: List<String>,
    val inputs: Map<String, Map<String, String>>,
) : ClientCommand()

class EditMessage(val messageId: String, val text: String) : ClientCommand()

class EditWikiMessage(val messageId: String, val wikiText: String, val changeSummary: String) : ClientCommand()

class NewMessage(val topicId: String, val text: String, val attachmentUrl: String?, realm: Realm) : ClientCommand() {
    val tabId = tabIdOfTopic(realm, topicId)
}

class NewTopic(
    val text: String,
    val tabId: String,
    val topicTypeId: String,
    val awsDownloadUrl: String?,
    realm: Realm,
) : ClientCommand() {
    val channelId = channelIdOfTab(realm, tabId)
}

/** Found messages come back in the topic "searchTopic". */
class SearchTabContent(val tabId: String, realm: Realm, val searchTerm: String) : ClientCommand() {
    val channelId = channelIdOfTab(realm, tabId)
}

/** With [checkOnly] the server only says whether the name would be accepted. */
class SetUsername(val username: String, val checkOnly: Boolean) : ClientCommand()

class VoteMessage(val messageId: String, val voteType: VoteType) : ClientCommand()

class VoteTopic(val topicId: String, val voteState: VoteType, realm: Realm) : ClientCommand() {
    val tabId = tabIdOfTopic(realm, topicId)
}
