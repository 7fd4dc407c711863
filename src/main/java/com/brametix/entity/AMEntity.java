package com.brametix.entity;

/**
 * Common type of every entity posted on TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM.
 */
public interface AMEntity {
}
