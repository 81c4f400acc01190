/*
 * Checks over a 64 by 64 grid of columns that snowpack stage two never gives more than one layer
 * while stage three reaches two.
 */
package dev.talritia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WinterSnowpackTest {
    @Test
    void onlyStagesThreeAndFourReachTwoLayers() {
        int stageTwo = 0;
        int stageThree = 0;
        for (int x = 0; x < 64; x++) {
            for (int z = 0; z < 64; z++) {
                stageTwo = Math.max(stageTwo, WinterSnowpack.layers(2, x, z));
                stageThree = Math.max(stageThree, WinterSnowpack.layers(3, x, z));
            }
        }
        assertEquals(1, stageTwo);
        assertEquals(2, stageThree);
    }
}
