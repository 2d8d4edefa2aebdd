/*
 * Two-value mode switch with the states Edit and Normal only.
 */
package com.taltalia.bell.entity;

public enum EditMode {
    Edit, Normal;
}
