/*
 * Categories returned by VegetationClassifier; NONE marks non-vegetation blocks.
 */
package dev.talritia.client;

public enum VegetationType {
    NONE,
    DECIDUOUS_LEAVES,
    EVERGREEN_LEAVES,
    CITRUS_LEAVES,
    TROPICAL,
    SAPLING,
    GRASS_FERN,
    REED,
    FLOWER,
    VINE_SHRUB
}
