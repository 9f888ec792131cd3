package xyz.belnenix.cloudpos.util;

/**
 * Only named by an unused field of LaunchActivity; it hides nothing.
 */
public class SystemUiHider {
}
