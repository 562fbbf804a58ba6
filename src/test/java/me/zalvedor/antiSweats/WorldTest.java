/*
 * Checks the rules as a player meets them in the world. The tests cover mining, explosions, item
 * pickups, inventory moves and the repeating limit reminder. Each test begins with Steve joined at
 * 0 64 0 under the default session1 and drives the world through console verbs. The tick verb
 * advances the scheduler one step at a time, so delayed work is seen only after it.
 */
package me.zalvedor.antiSweats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules as players meet them in the world: mining, explosions and item limits. */
class WorldTest extends ServerTest {

    /**
     * Messages sent to a player print with the player's name in brackets, and 20 is session1's
     * default TNT limit.
     */
    private static final String LIMIT = "[Steve] You've reached the TNT limit of 20.";

    @BeforeEach
    void join() {
        run("join Steve");
    }

    @Test
    void miningABlockedOreIsCancelledUntilTheNextSession() {
        // session1 blocks diamond mining, and the message names the next session, which lifts it.
        assertPrinted(run("mine Steve DIAMOND_ORE"),
                "[Steve] Mining diamond is not allowed until session2.", "Breaking DIAMOND_ORE was cancelled");
        assertPrinted(run("mine Steve STONE"), "Steve broke STONE");
    }

    @Test
    void cappedMiningWarnsAtTheLastOreAndRefusesPastTheCap() {
        // The default cap of 16 is removed first, because adding a rule that is already active is
        // refused.
        run("/as session switch session2", "/as rule remove session2 diamond-mining-cap",
                "/as rule add session2 diamond-mining-cap 2");
        // With a cap of 2, the first diamond (1/2) passes silently and the second (2/2) passes
        // with a warning. The third is cancelled. Deepslate ore counts toward the same diamond
        // cap.
        assertPrinted(run("mine Steve DIAMOND_ORE"), "Steve broke DIAMOND_ORE");
        assertPrinted(run("mine Steve DEEPSLATE_DIAMOND_ORE"),
                "[Steve] That was your last allowed diamond for now (2/2).", "Steve broke DEEPSLATE_DIAMOND_ORE");
        assertPrinted(run("mine Steve DIAMOND_ORE"),
                "[Steve] You've reached your mining cap for diamond (2) - more won't unlock until session3.",
                "Breaking DIAMOND_ORE was cancelled");
    }

    @Test
    void minedCountsAreKeptAcrossARestart() throws Exception {
        run("mine Steve GOLD_ORE", "mine Steve NETHER_GOLD_ORE");
        // The new server has no players, so Steve must join again. His count of 2, from two kinds
        // of gold ore, comes back from playerdata.yml.
        restart();
        assertPrinted(run("join Steve", "/as player info Steve"), "  - gold: 2 / 32");
    }

    @Test
    void explosionsSpareOresUnderABlockOrCapRule() {
        // Ores under a block rule (diamond) or a cap rule (gold) are taken out of the blast, and
        // other blocks are destroyed.
        assertEquals("The explosion destroyed: STONE, COBWEB\n",
                run("explode entity DIAMOND_ORE STONE GOLD_ORE COBWEB"));
        assertEquals("The explosion destroyed: STONE\n", run("explode block DEEPSLATE_GOLD_ORE STONE"));
        run("/as session switch session3");
        // session3 does not restrict diamond, so the ore is destroyed.
        assertEquals("The explosion destroyed: DIAMOND_ORE\n", run("explode block DIAMOND_ORE"));
    }

    @Test
    void pickupAtTheCapIsRefused() {
        // At 20 TNT the whole pickup is refused, while ENDER_PEARL has no limit and all 30 are
        // taken.
        assertPrinted(run("give Steve TNT 20", "drop Steve TNT 3", "pickup Steve"),
                LIMIT, "Steve picked up 0 TNT, 3 left on the ground");
        assertPrinted(run("drop Steve ENDER_PEARL 30", "pickup Steve"), "Steve picked up 30 ENDER_PEARL, 0 left");
    }

    @Test
    void aPartialPickupTakesWhatFitsAndLeavesTheRest() {
        // 12 held plus 8 picked up reaches 20, so 2 of the 10 stay on the ground.
        assertPrinted(run("give Steve TNT 12", "drop Steve TNT 10", "pickup Steve", "inv Steve"),
                LIMIT, "Steve picked up 8 TNT, 2 left on the ground", "Steve holds: TNT 20");
    }

    @Test
    void itemsInsideBundlesAndShulkerBoxesCount() {
        // 8 TNT in a bundle plus 9 in a shulker box make 17, leaving room for 3.
        assertPrinted(run("give Steve TNT 8 BUNDLE", "give Steve TNT 9 SHULKER_BOX", "drop Steve TNT 10",
                "pickup Steve"), "Steve picked up 3 TNT, 7 left on the ground");
        // Alex stands apart so he cannot reach Steve's leftover TNT, and bundles nested in a
        // shulker box or another bundle still count.
        assertPrinted(run("join Alex", "tp Alex 5 64 5", "give Alex TNT 8 BUNDLE SHULKER_BOX",
                "give Alex TNT 9 BUNDLE BUNDLE", "drop Alex TNT 10", "pickup Alex"),
                "Alex picked up 3 TNT, 7 left on the ground");
    }

    @Test
    void inventoryMovesOverTheLimitDropTheExcessAtTheFeetNextTick() {
        // The move itself goes through with all 10. With 15 in the box, 25 TNT is then 5 over the
        // limit.
        assertPrinted(run("give Steve TNT 15 SHULKER_BOX", "click Steve TNT 10"), "Moved 10 TNT");
        assertPrinted(run("tick", "inv Steve"),
                "Dropped 5 TNT at 0 64 0", "Steve holds: SHULKER_BOX 1, TNT 5, TNT in SHULKER_BOX 15");
        // The drag adds 4 loose TNT to the 5 already held, making 24, so the next tick drops 4.
        assertPrinted(run("drag Steve TNT 4", "tick", "inv Steve"), "Dropped 4 TNT", "TNT 5,");
        // With no limit on ender pearls, the tick drops nothing and prints nothing.
        assertEquals("Moved 10 ENDER_PEARL into Steve's inventory\n", run("click Steve ENDER_PEARL 10", "tick"));
    }

    @Test
    void theReminderRepeatsWhileTheItemLiesNearAndStopsOnWalkingAway() {
        run("give Steve TNT 20", "drop Steve TNT 5", "pickup Steve");
        // The reminder comes every 20 ticks, so none of the first 19 ticks prints it.
        assertFalse(run("tick 19").contains(LIMIT));
        assertPrinted(run("tick"), LIMIT);
        assertPrinted(run("tick 20"), LIMIT);
        // Away from the dropped TNT the reminder stops; only the teleport line is removed before
        // checking for silence.
        assertEquals("", run("tp Steve 0 64 7", "tick 40").replaceFirst("Teleported.*\n", ""));
    }

    @Test
    void theReminderStopsBelowTheCapOrWhenTheRuleGoes() {
        run("give Steve TNT 20", "drop Steve TNT 5", "pickup Steve");
        // With the rule removed the reminder stops, so only the removal line is printed.
        assertEquals("", run("/as rule remove session1 TNT_limit", "tick 40").replaceFirst("Rule.*\n", ""));
        run("/as rule add session1 limit TNT 20", "pickup Steve");
        // A new limit of 25 puts the 20 held below the cap, so the reminder does not return.
        assertEquals("", run("/as rule remove session1 limit TNT", "/as rule add session1 limit TNT 25",
                "tick 40").replaceAll("(Item limit|Rule).*\n", ""));
    }
}
