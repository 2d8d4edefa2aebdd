package com.sydefen.entity;

/**
 * Push server generations; the ordinal indexes the per-company server and key tables.
 */
public enum CompanyVersion {
    JALDEZO_PUSH_V2
}
