/*
 * Moves items between hand-linked blocks and updates each block for a fixed number of ticks. The
 * item data is built once per class, with 100 units of item 2 put in storage. belt() places a belt
 * at module 0, and feed() links a belt to the next one as either straight or side output. run()
 * flips a shared tick flag before each round and updates the given blocks in the order passed.
 * Each test then checks lane counts and the first item slot of a lane.
 */
package com.belnenex.factorycontrolinc.world.entities.buildings;

import static org.junit.Assert.*;

import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

import org.junit.BeforeClass;
import org.junit.Test;

/** Items on belts, corners, underground belts and through arms and a smelter, linked as BeltBuilder links them. */
public class ItemFlowTest {
    /**
     * JUnit makes a new instance for each test, so this starts false in each one; every block gets
     * the same value within a round.
     */
    private boolean tick;

    @BeforeClass
    public static void items() {
        WorldData data = new WorldData();
        ItemHandler.getDefaultDataMap(data);
        ItemHandler.setData(data);
        ItemHandler.storeItem(2, 100);
    }

    private static Belt belt(int row, int column, Directions.Direction direction) {
        Belt b = new Belt();
        b.set(row, column, direction, 0);
        return b;
    }

    private static void feed(Belt from, Belt to, boolean straight) {
        // Exactly one of the two flags is set: true gives straight output, false gives side
        // output.
        from.outS = straight;
        from.sideOutput = !straight;
        from.setNextBelt(to);
    }

    private void run(int ticks, Block... blocks) {
        for (int i = 0; i < ticks; i++) {
            // Flipping before the updates means the first round passes true and the second false.
            tick = !tick;
            for (Block b : blocks)
                b.update(tick, true);
        }
    }

    @Test
    public void aBeltHandsItsItemsToTheNextBeltInTheSameLane() {
        Belt a = belt(0, 0, Directions.forward), b = belt(0, 1, Directions.forward);
        feed(a, b, true);
        // Lane 1 is used so the check shows the item is still in lane 1 on the next belt.
        a.placeItem(2, 1);
        run(200, a, b);
        assertEquals(0, a.itemCount[1]);
        assertEquals(1, b.itemCount[1]);
        assertEquals(2, b.items[1][0]);
    }

    @Test
    public void aClearedBeltTakesNewItemsWhereItsOldOnesLay() {
        Belt a = belt(0, 0, Directions.forward);
        a.placeItem(2, 0);
        run(100, a);
        a.placeItem(2, 0);
        // The first item has travelled and a second lies behind it when clear() runs. After 100
        // more ticks a further item must still fit, leaving exactly two in lane 0.
        a.clear();
        a.placeItem(1, 0);
        run(100, a);
        assertTrue(a.placeItem(1, 0));
        assertEquals(2, a.itemCount[0]);
    }

    @Test
    public void beltsFeedingASideJoinTheLaneOfTheirSide() {
        Belt up = belt(1, 1, Directions.upward);
        Belt left = belt(1, 0, Directions.forward), right = belt(1, 2, Directions.backward);
        // Both belts side-feed up from opposite directions: the item from left must end in lane 1
        // and the item from right in lane 0.
        feed(left, up, false);
        feed(right, up, false);
        left.placeItem(2, 0);
        right.placeItem(1, 0);
        run(100, left, right, up);
        assertEquals(2, up.items[1][0]);
        assertEquals(1, up.items[0][0]);
    }

    @Test
    public void aCornerTurnsItemsOntoTheNextBeltInTheirLanes() {
        Belt in = belt(1, 0, Directions.forward), out = belt(0, 1, Directions.upward);
        AngledBelt corner = new AngledBelt();
        corner.set(1, 1, Directions.forward, Directions.upward, 0);
        feed(in, corner, true);
        feed(corner, out, true);
        in.placeItem(2, 0);
        in.placeItem(1, 1);
        run(400, in, corner, out);
        assertEquals(0, corner.itemCount[0] + corner.itemCount[1]);
        assertEquals(2, out.items[0][0]);
        assertEquals(1, out.items[1][0]);
    }

    @Test
    public void theUndergroundExitSendsItemsOutInTheOrderTheyWentIn() {
        UnderGroundBeltOut exit = new UnderGroundBeltOut();
        exit.set(0, 5, Directions.forward, 0, 1);
        exit.acceptItem(tick, 2, 0, 44);
        run(30, exit);
        // The second item arrives 30 ticks after the first; lane 0 must then hold 2 before 1.
        exit.acceptItem(tick, 1, 0, 44);
        run(600, exit);
        assertArrayEquals(new int[]{2, 1}, exit.items[0]);
    }

    @Test
    public void armsCarryOreAndCoalIntoASmelterAndItsPlatesOut() {
        Belt source = belt(3, 0, Directions.forward), target = belt(3, 4, Directions.forward);
        source.placeItem(2, 0);
        source.placeItem(1, 1);
        Furnace smelter = new Furnace();
        smelter.set(0, 1, 0);
        RoboticArm in = arm(source, smelter), out = arm(smelter, target);
        // Blocks update in the order the items flow. Afterwards the source must be empty, target
        // must hold one item 51, and the fuel must be used up.
        run(600, source, in, smelter, out, target);
        assertEquals(0, source.itemCount[0] + source.itemCount[1]);
        assertEquals(1, target.itemCount[0] + target.itemCount[1]);
        // The plate may end on either lane, so the lane is chosen by which one has a count.
        assertEquals(51, target.items[target.itemCount[0] > 0 ? 0 : 1][0]);
        assertEquals("the coal was burnt", 0, smelter.fuelCount);
    }

    private static RoboticArm arm(ArmCallHandler source, ArmCallHandler target) {
        RoboticArm arm = new RoboticArm();
        arm.set(2, 0, Directions.upward, 0);
        arm.inS = arm.outS = true;
        arm.source = source;
        arm.isSrcBelt = source instanceof Belt;
        arm.target = target;
        // isSrcBelt is true only for a Belt source; placeRow comes from the target for the arm's
        // fixed upward direction.
        arm.placeRow = target.getPlaceRow(arm.direction);
        return arm;
    }
}
