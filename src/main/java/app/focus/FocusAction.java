/*
 * Base of every plan change (Toggle, Setup, GrayscaleAction, LimitAction, AddScheduleAction,
 * ScheduleEdit, ScheduleRemove, Unblocks, WaitApp, WaitOn, WaitSecs and Noop). FocusRulesKt
 * parses, checks and applies them; FocusState keeps them in draft and pending.
 */
package app.focus;

public abstract class FocusAction {
}
