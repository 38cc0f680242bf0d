package com.daldavik.chat.model.Dao;

import com.daldavik.chat.model.Chatter;

public interface ChatterDao {
    /**
     * Replaces a chatter already stored under the same id.
     */
    void insert(Chatter chatter);
}
