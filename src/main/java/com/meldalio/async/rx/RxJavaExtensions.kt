/*
 * Lets a Subscription be added to a CompositeSubscription with the += operator.
 */
package com.meldalio.async.rx

import rx.Subscription
import rx.subscriptions.CompositeSubscription

operator fun CompositeSubscription.plusAssign(subscription: Subscription) = add(subscription)
