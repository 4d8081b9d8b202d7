/*
 * Holds the printable name of each state, looked up by index, plus sizes and ranges built from
 * Constants.unit, ScreenConstants.unit and the screen size. Some are whole units and some are
 * shifted into 8.8 fixed point.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

interface StateConstants {
    /**
     * 92 names, from STATE_INIT at index 0 to STATE_MINI_GAME_SHOOT_FAIL at 91. A name is found by
     * its position, so reordering or inserting shifts every later name to a different index.
     */
    public static final String[] stateNames = new String[] {
        "STATE_INIT",
        "STATE_STAND",
        "STATE_WALK",
        "STATE_ATTACK",
        "STATE_TRACK_ATTACK",
        "STATE_LOCK_ATTACK",
        "STATE_READY_ATTACK2",
        "STATE_ATTACK2",
        "STATE_BACK_ATTACK2",
        "STATE_HURT",
        "STATE_HIT_DOWN",
        "STATE_HIT_BY_NOOSE",
        "STATE_NOOSED_MOVE",
        "STATE_RELEASE_FROM_NOOSE",
        "STATE_SNEAK_READY",
        "STATE_SNEAK_STAND",
        "STATE_SNEAK_MOVE",
        "STATE_SNEAK_OUT",
        "STATE_STAND_UP",
        "STATE_HIT_BACK",
        "STATE_READY_TO_JUMP_UP_BUILDING",
        "STATE_READY_TO_JUMP_DOWN_BUILDING",
        "STATE_DASH",
        "STATE_DASH_OVER",
        "STATE_ROLL",
        "STATE_ROLL_OVER",
        "STATE_RELOAD",
        "STATE_DEAD",
        "STATE_KICK",
        "STATE_ATT_GROUND",
        "STATE_TRAMPLE",
        "STATE_READY_TO_WAYPOINT",
        "STATE_JUMP_TO_WAYPOINT",
        "STATE_LAND",
        "STATE_FALL",
        "STATE_STAND_ON_IDLE",
        "STATE_STAND_ON_WALK",
        "STATE_CREEP_MOVE",
        "STATE_CREEP_STATIC",
        "STATE_STAND_TO_CREEP",
        "STATE_CREEP_TO_STAND",
        "STATE_THROW_GRENADE",
        "STATE_THROW_BACK_GRENADE",
        "STATE_SWING_ON_CEILING",
        "STATE_HANG_ON_CEILING",
        "STATE_ROPE_SWING",
        "STATE_ROPE_SWING_TO_POINT",
        "STATE_ROPE_HANG",
        "STATE_ROPE_HANG_ATT",
        "STATE_ROPE_HANG_HURT",
        "STATE_PLATFORM_HANG",
        "STATE_PLATFORM_HANG_ATT",
        "STATE_PLATFORM_HANG_HURT",
        "STATE_PLATFORM_FALL_TO_CATCH",
        "STATE_PLATFORM_CLIMB_UP",
        "STATE_JUMP_TO_HANG_PLATFORM",
        "STATE_HAND_TO_PLATFORM_STAND",
        "STATE_ON_RIDER_RUN",
        "STATE_ON_RIDER_HURT",
        "STATE_ON_RIDER_LAND_ON_SAUCER",
        "STATE_ON_RIDER_SAUCER",
        "STATE_ON_RIDER_SAUCER_HURT",
        "STATE_ON_RIDER_SAUCER_JUMP",
        "STATE_ON_RIDER_FLY_MOTO_STAND",
        "STATE_ON_RIDER_FLY_MOTO_WALK",
        "STATE_ON_RIDER_FLY_MOTO_ATT",
        "STATE_ON_RIDER_FLY_MOTO_ATT2",
        "STATE_ON_RIDER_FLY_MOTO_HURT",
        "STATE_ON_RIDER_FLY_MOTO_GET_ON",
        "STATE_ON_RIDER_FLY_MOTO_GET_OFF",
        "STATE_ON_RIDER_ROPE",
        "STATE_ON_RIDER_ROPE_JUMP",
        "STATE_ON_RIDER_ROPE_JUMP_ON",
        "STATE_ON_HAND_CAR_RUN",
        "STATE_ON_CARRIAGE",
        "STATE_SMALLING",
        "STATE_BIGGING",
        "STATE_MINI_IDLE",
        "STATE_MINI_RUN",
        "STATE_MINI_GAME",
        "STATE_QTE_DODGE",
        "STATE_TRANSPORT_WAIT",
        "STATE_TRANSPORT_EXIT",
        "STATE_CROUCH_STILL",
        "STATE_CROUCH_WALK",
        "STATE_PICK_UP_BONUS",
        "STATE_BE_CATCHING",
        "STATE_BE_CATCHING_SUC",
        "STATE_BE_CATCHING_FAIL",
        "STATE_MINI_GAME_SHOOT",
        "STATE_MINI_GAME_SHOOT_SUC",
        "STATE_MINI_GAME_SHOOT_FAIL"
    };

    /**
     * Screen width in thirds and height in quarters, rounded down by integer division; a 480-wide
     * screen gives 160.
     */
    int stateSlotWidth = Constants.screenWidth / 3;
    int stateSlotHeight = Constants.screenHeight / 4;
    /**
     * jumpRange, attackRange and walkRange are all twenty units and hurtRange is three, in whole
     * units, unlike the shifted values below.
     */
    int jumpRange = Constants.unit * 20;
    int attackRange = Constants.unit * 20;
    /**
     * Same value as HalfScreenConstants.halfUnit; an odd unit loses its low bit, so both 10 and 11
     * give 5.
     */
    int halfUnit = Constants.unit >> 1;
    int walkRange = Constants.unit * 20;
    int hurtRange = Constants.unit * 3;
    /**
     * Noose pull and push are shifted left 8, so they are 8.8 fixed-point values; two units with
     * unit 10 gives 20 << 8 = 5120.
     */
    int noosePull = (Constants.unit * 2) << 8;
    int noosePush = (Constants.unit * 1) << 8;
    /**
     * This is built on ScreenConstants.unit rather than Constants.unit, so it does not scale
     * with the other ranges.
     */
    int trackRange = ScreenConstants.unit * 10;
    /**
     * Five units in 8.8 fixed point; with unit 10 that is 50 << 8 = 12800.
     */
    int sneakRange = (Constants.unit * 5) << 8;
    /**
     * hitX and hitY are plain literals, so unlike the values above they don't change with unit or
     * screen size.
     */
    int hitX = 853;
    int hitY = 640;
}
