// Stand-in for the robotmedia billing library's transaction: only its purchase states are used.
package net.robotmedia.billing.model;

public class Transaction {

	public enum PurchaseState {
		PURCHASED, CANCELLED, REFUNDED
	}
}
