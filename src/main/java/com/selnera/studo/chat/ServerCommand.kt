package com.selnera.studo.chat

import com.selnera.studo.db.ClientChannel
import com.selnera.studo.db.ClientChatAction
import com.selnera.studo.db.ClientChatTag
import com.selnera.studo.db.ClientMessage
import com.selnera.studo.db.ClientTab
import com.selnera.studo.db.ClientTopic
import com.selnera.studo.db.TopicTypeDescriptor

/**
 * A command from the chat server. [ChatManager] finds the class by its simple name in this package
 * and fills it with Gson, so every subclass is a top-level class here whose fields carry the JSON
 * names. Fields the server leaves out keep the defaults below.
 */
sealed class ServerCommand {
    /** When true, the client answers with "commandAck" and [commandId]. */
    val waitForAck: Boolean = false
    val commandId: String = ""
    /** The [ClientCommand.commandId] this command answers, whose processed callback it is given to. */
    val triggerClientCommandId: String? = null
}

class UpdateTabs(val tabs: List<ClientTab> = emptyList()) : ServerCommand()

/**
 * With [deleteOtherTopicsInTab], the stored topics of that tab that are not in [topics] are deleted.
 * The maps say per tab id whether scrolling that way loads more.
 */
class UpdateTopics(
    val topics: List<ClientTopic> = emptyList(),
    val deleteOtherTopicsInTab: String? = null,
    val loadOnScrollDownwardsTabs: Map<String, Boolean> = emptyMap(),
    val loadOnScrollUpwardsTabs: Map<String, Boolean> = emptyMap(),
) : ServerCommand()

/** As [UpdateTopics], for the messages of a topic. */
class UpdateMessages(
    val messages: List<ClientMessage> = emptyList(),
    val deleteOtherMessagesInTopic: String? = null,
    val loadOnScrollDownwardsTopics: Map<String, Boolean> = emptyMap(),
    val loadOnScrollUpwardsTopics: Map<String, Boolean> = emptyMap(),
) : ServerCommand()

class UpdateChannels(val channels: List<ClientChannel> = emptyList()) : ServerCommand()

class SendChatActions(val clientChatActions: List<ClientChatAction> = emptyList()) : ServerCommand()

class SendTopicTypeDescriptors(val descriptors: List<TopicTypeDescriptor> = emptyList()) : ServerCommand()

/** Stored as a ChatSetting row. */
class UpdateSetting(val id: String = "", val value: String = "") : ServerCommand()

/** Deletes all chat data except the settings. */
class NukeEverything : ServerCommand()

/** Deletes every channel not in [validChannelIds], with its tabs, topics and messages. */
class RemoveInvalidChannels(val validChannelIds: List<String> = emptyList()) : ServerCommand()

class ShowToast(val text: String = "") : ServerCommand()

class SendChatTags(val clientChatTags: List<ClientChatTag> = emptyList()) : ServerCommand()

/** Deletes the messages of the topic with a sort score from [end] up to [start], both included. */
class DeleteMessagesInRange(val topicId: String = "", val start: Double = 0.0, val end: Double = 0.0) : ServerCommand()

/** Deletes the topics of the tab with a sort score from [end] up to [start], and their messages. */
class DeleteTopicsInRange(val tabId: String = "", val start: Double = 0.0, val end: Double = 0.0) : ServerCommand()

/** A dialog shown over the current activity. */
class ShowDialog(val title: String? = null, val message: String = "") : ServerCommand()

class TriggerDeeplink(val deeplink: String = "") : ServerCommand()

/** The answer to [SetUsername]; [errorMessage] says why a name was not accepted. */
class SetUsernameResponse(val accepted: Boolean = false, val errorMessage: String? = null) : ServerCommand()
