package com.meldalio.bluecandy.android.scanning

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.trySendBlocking

/**
 * Sends [T] items to receiver Channels, which has subscribed to the publisher of corresponding
 * ActivatableChannel.
 * If no one is subscribed, these items will be lost.
 *
 * Every item, which gets send using [send] will be transferred to
 * all the subscribers. For each subscriber there will be a new channel created. The ActivatableChannel
 * will manage the bookkeeping of the underlying channels such that the receiving side has not to care about that.
 *
 * It works the following way. Everything is done in a by one unlimited buffered actor, which
 * serializes all actions. Therefore, users of the channel can just call you subscribe, send and unsubscribe without
 * having to take care about thread-safety.
 *
 * Whenever a user is subscribing, a new message will be send to the actor with the receiving end of a new channel.
 * In addition [onActivated] gets called, when it goes from 0 subscribers to 1 subscriber.
 * If a subscriber unsubscribes, the same actor gets a message
 * again to remove the subscriber. In addition [onDeactivated] gets called if there are no subscribers anymore.
 *
 * Whenever [send] is called, it is forwarded to only the actor. The actor will then forward the items
 * to all the subscribers. This is a big difference to ConflatedBroadcastChannel since items are not lost even if
 * the receiver is just temporarily busy.
 *
 * Whenever the subscriber just stops the subscription, there is still a reference to the underlying channel.
 * However, a ChannelCongestedException will be thrown whenever the buffer of the channel is full, such that the
 * ActivatableChannel can detect a stale channel such that it can delete the reference. This exception is thrown
 * intentionally to not having a second expensive detection of dead channels. Moreover, the receiver should be as fast
 * as possible to not forcing the producer to queue items to be sent too much. Since this side directly pushes
 * items to the queue of the receiver. [receiveChannelBufferSize] can be increased to give the subscriber
 * more time to receive items before getting this exception.
 *
 * Whenever the publisher calls [close], all subscribers will receive the close event.
 */
@OptIn(ObsoleteCoroutinesApi::class, ExperimentalCoroutinesApi::class)
internal class ActivatableChannel<T>(
    private val onActivated: () -> Unit,
    private val onDeactivated: () -> Unit,
    scope: CoroutineScope,
    private val receiveChannelBufferSize: Int
) {
    /**
     * The actor buffer is unlimited, so this does not wait for room. Items sent while nobody is
     * subscribed are dropped.
     */
    fun send(item: T): ChannelResult<Unit> {
        return inputChannel.trySendBlocking(Message.Send(item))
    }

    /**
     * Queued behind earlier sends, so those reach subscribers before the close.
     */
    fun close(e: Throwable?): ChannelResult<Unit> {
        return inputChannel.trySendBlocking(Message.Close(e))
    }

    /**
     * Returns a new receiving channel for this subscriber. Cancel it to unsubscribe.
     */
    fun subscribe(): ReceiveChannel<T> {
        val message = Message.Subscribe<T>()
        message.channel = Channel(receiveChannelBufferSize)
        inputChannel.trySendBlocking(message)
        return message.channel
    }

    companion object {
        private const val ACTOR_BUFFER_SIZE_UNLIMITED = Int.MAX_VALUE
    }

    /**
     * Read and replaced only inside the actor, so each step sees one consistent list without
     * locking.
     */
    private var list = listOf<Channel<T>>()
    private val inputChannel = scope.actor<Message<T>>(capacity = ACTOR_BUFFER_SIZE_UNLIMITED) {
        for (message in channel) {
            when (message) {
                is Message.Subscribe -> subscribeInternal(message.channel)
                is Message.Send -> sendInternal(message.item)
                is Message.Unsubscribe -> unsubscribeInternal(message.channel)
                is Message.Close -> closeInternal(message.cause)
            }
        }
    }

    private fun subscribeInternal(channel: Channel<T>) {
        list += channel
        // Size 1 right after adding means the count went from 0 to 1; a second subscriber gives
        // size 2 and no call.
        if (list.size == 1) {
            // Only if there are 0 subscribers, the previous if call will put it to 1.
            // This means, that it goes from 0 to 1, which is an activation event.
            onActivated()
        }
        // The close handler may run on any thread, so removal is queued to the actor instead of
        // editing list here. A channel accepts only one close handler.
        channel.invokeOnClose {
            // If the channel gets closed, try to remove it from list to free resources
            // The result of trySend is ignored. In case it fails, the channel is probably already removed.
            inputChannel.trySendBlocking(Message.Unsubscribe(channel))
        }
    }

    private fun unsubscribeInternal(channel: Channel<T>) {
        // onDeactivated runs on every Unsubscribe that leaves list empty, even for a channel not
        // in it.
        list -= channel
        if (list.isEmpty()) {
            onDeactivated()
        }
    }

    private fun sendInternal(item: T) {
        // Closed channels stay in list until their queued Unsubscribe is handled.
        list.forEach { channel ->
            if (channel.isClosedForSend) return@forEach
            sendToChannelOrClose(channel, item)
        }
    }

    private fun sendToChannelOrClose(channel: Channel<T>, item: T) {
        // CancellationException is caught so one subscriber cannot end the actor loop and stop
        // delivery to the others.
        try {
            // trySend fails once a subscriber holds receiveChannelBufferSize unread items. Closing
            // it with a cause lets the receiver drain its buffer and then get
            // ChannelCongestedException, while the close handler queues its removal.
            if (channel.trySend(item).isFailure) {
                // We assume that if trySend returns false, that is because the channel is congested,
                // which is very likely to be canceled as we did not receive a cancel message.
                // Therefore, we close the channel to prevent enqueueing more items and to let
                // cleanup happen
                channel.close(
                    ChannelCongestedException(
                        "Couldn't add new item to channel, " +
                            "because channel is full.\nMake sure the " +
                            "consumer is fast enough or increase the " +
                            "receiveChannelBufferSize."
                    )
                )
            }
        } catch (e: CancellationException) {
            // This is most likely a ChannelCongestedException followed by a
            // CancellationException on the channel. If this was not the case,
            // closeInternal will ensure it gets canceled and no more trying
            // is done.
        }
    }

    private fun closeInternal(e: Throwable?) {
        // Subscribers get their buffered items, then e. The close handlers queue their removal.
        list.forEach { channel ->
            channel.close(e)
        }
    }

    // Channel input messages
    private sealed class Message<T> {
        class Subscribe<T> : Message<T>() {
            /**
             * Must be set before the message is compared, hashed or printed; reading it earlier
             * throws.
             */
            lateinit var channel: Channel<T>
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Subscribe<*>) return false

                if (channel != other.channel) return false

                return true
            }

            override fun hashCode(): Int {
                return channel.hashCode()
            }

            override fun toString(): String {
                return "Subscribe(channel=$channel)"
            }
        }

        data class Send<T>(val item: T) : Message<T>()
        data class Unsubscribe<T>(val channel: Channel<T>) : Message<T>()
        data class Close<T>(val cause: Throwable?) : Message<T>()
    }
}
