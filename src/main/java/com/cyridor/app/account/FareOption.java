/*
 * One provider's entry in a fare query result, filled by FareQueryManager; fare, slot and
 * requirements stay null when the reply has no matching info.
 */
package com.cyridor.app.account;

import com.cyridor.datatypes.Operator;
import com.cyridor.datatypes.PriceInfo;
import com.cyridor.datatypes.TimeInfo;
import com.cyridor.options.Option;

import java.util.List;

public final class FareOption {
    public Operator provider = null;
    public PriceInfo fare = null;
    public TimeInfo slot = null;
    public int processor = 0;
    public List<Option> requirements = null;
    public float distance = 0f;
}
