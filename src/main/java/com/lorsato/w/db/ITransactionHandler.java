package com.lorsato.w.db;

/**
 * Work run by LorsaToDB.runTransaction; anything it throws is caught there.
 */
public interface ITransactionHandler {

	public void run();
}
