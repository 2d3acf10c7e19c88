// Stand-in for the maker's utility library cat.lib (not served by any reachable registry):
// the callback of TimerEx.
package cat.lib.timers;

public interface Timezable {
    void onTimer(TimerEx timer);
}
