/*
 * Carries the server's user state and the components whose change caused it. A null component list
 * becomes an empty one, so handlers can always iterate.
 */
package com.ixtaren.pilgrim;

import java.util.Collections;
import java.util.List;

/**
 * The user state the server returned, with the components whose change caused it.
 */
public class PilgrimSdkUserStateNotification {
    private final UserState userState;
    private final List<UserState.Component> changedComponents;

    public PilgrimSdkUserStateNotification(UserState userState, List<UserState.Component> changedComponents) {
        this.userState = userState;
        // The empty list is immutable, while a given list is kept as passed, not copied.
        this.changedComponents = changedComponents != null ? changedComponents : Collections.emptyList();
    }

    public UserState getUserState() {
        return userState;
    }

    public List<UserState.Component> getChangedComponents() {
        return changedComponents;
    }
}
