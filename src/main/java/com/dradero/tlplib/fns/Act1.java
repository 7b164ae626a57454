package com.dradero.tlplib.fns;

/** An action on one argument. */
public interface Act1<A> {
    void run(A a);
}
