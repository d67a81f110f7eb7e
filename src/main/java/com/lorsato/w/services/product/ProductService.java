/*
 * Writes lists of product categories to the user database, each operation wrapped in a transaction
 * handler. The handler runs only when the app root has a user database; otherwise the call returns
 * without writing anything.
 */
package com.lorsato.w.services.product;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ProductCategoryDao;
import com.lorsato.w.db.ITransactionHandler;
import com.lorsato.w.model.ProductCategoryModel;

import java.util.ArrayList;

public class ProductService {
	public static void insertAndUpdateProductCategory(
			ArrayList<ProductCategoryModel> _allCategoryList) {
		ITransactionHandler transactionHandler = new ITransactionHandler() {

			@Override
			public void run() {
				ProductCategoryModel productCategoryModel;
				// Upserts one category at a time: an id lookup chooses between update and insert,
				// so stored categories missing from the list stay as they are.
				for (int i = 0; i < _allCategoryList.size(); i++) {
					productCategoryModel = _allCategoryList.get(i);
					if (ProductCategoryDao.queryCategoryById(
							productCategoryModel.getId()) != null) {
						ProductCategoryDao
								.updateCategory(productCategoryModel);
					} else {
						ProductCategoryDao
								.insertCategroy(productCategoryModel);
					}
				}
			}
		};
		if (LorsatoApp.getInstance().getRoot().getUserDB() != null) {
			LorsatoApp.getInstance().getRoot().getUserDB()
					.runTransaction(transactionHandler);
		}
	}

	public static void resetAllProductCategory(
			ArrayList<ProductCategoryModel> _allCategoryList) {
		ITransactionHandler transactionHandler = new ITransactionHandler() {

			@Override
			public void run() {
				// A null or empty list also skips the delete, so the stored categories remain;
				// otherwise every category is removed and the list is inserted in order.
				if (_allCategoryList != null
						&& _allCategoryList.size()>0) {
					ProductCategoryDao.deleteAllCategroy();
					for (ProductCategoryModel productCategoryModel : _allCategoryList) {
						ProductCategoryDao
								.insertCategroy(productCategoryModel);
					}
				}
			}
		};
		if (LorsatoApp.getInstance().getRoot().getUserDB() != null) {
			LorsatoApp.getInstance().getRoot().getUserDB()
					.runTransaction(transactionHandler);
		}
	}
}
