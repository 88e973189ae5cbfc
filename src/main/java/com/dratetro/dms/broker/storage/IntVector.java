package com.dratetro.dms.broker.storage;

import java.util.Vector;

/**
 * A vector of ints, one per queue in QueueInfo.
 */
class IntVector extends Vector<Integer>
{
}
