package com.ixvofen.naswall;

/**
 * The charge lock screen receiver that the services register and the restart alarm targets; the
 * work is BaseBatReceiver's.
 */
public final class NASWallBatReceiver extends BaseBatReceiver {
}
