package com.esri.gw.util.accumulator;

public class TimedFlushAccumulator {
}
