/*
 * A personalization state of the user-only type that adds nothing beyond the base fields.
 */
package com.tm.flags;

final public class UserOnlyState extends PersonalizationState {

	public UserOnlyState() {
		this.type = StateType.USER_ONLY;
	}

	@Override
	final protected void appendDetails(StringBuilder stringBuilder) {
		// no details for UserOnly
	}
}
