package xyz.belnenix.cloudpos.views;

/**
 * Date picker built on WheelView; only its type is referenced (an unused field), so it is empty.
 */
public class WheelMain {
}
