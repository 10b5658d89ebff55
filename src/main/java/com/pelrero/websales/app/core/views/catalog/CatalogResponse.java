/*
 * Builds one flat list of catalog entries from a server response, in a fixed order: breadcrumbs,
 * then categories, then products, then markdown products. Each section also keeps its own list and
 * length. getItemTypeClass uses those lengths to map a flat position back to an item class, so the
 * build order must be kept. After construction, the list changes only through addSearchedProduct,
 * which inserts at the start of the product section so the position ranges stay valid. Getters for
 * absent sections return null.
 */
package com.pelrero.websales.app.core.views.catalog;

import android.text.TextUtils;

import com.pelrero.websales.app.core.views.INomenclature;
import com.pelrero.websales.app.core.views.MarkDownProduct;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.ui.adapter.nomenclature.BreadCrumbNomenclatureItem;
import com.pelrero.websales.app.ui.adapter.nomenclature.CategoryNomenclatureItem;
import com.pelrero.websales.app.ui.adapter.nomenclature.MarkdownProductNomenclatureItem;
import com.pelrero.websales.app.ui.adapter.nomenclature.ProductNomenclatureItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogResponse
{
	/** @name Ответ сервера. @{ */
	private static final String JSON_BREADCRUMBS = "bs";
	private static final String JSON_CATEGORIES = "cs";
	private static final String JSON_PRODUCTS = "ps";
	private static final String JSON_MARKDOWN_PRODUCTS = "mdProducts";
	/** @} */
	
	public static final Class TYPE_BREADCRUMB = BreadCrumbNomenclatureItem.class;
	public static final Class TYPE_CATEGORY = CategoryNomenclatureItem.class;
	public static final Class TYPE_PRODUCT = ProductNomenclatureItem.class;
	public static final Class TYPE_MARKDOWN_PRODUCT = MarkdownProductNomenclatureItem.class;




	private List<Breadcrumb> _breadcrumbs = null;
	private List<Category> _categories = null;
	private List<Product> _products = null;
	private List<MarkDownProduct> _markDownProducts = null;
	private List<INomenclature> _nomenclatures = null;

	/**
	 * Section sizes stay 0 when a key is absent or null. Position lookups rely on these sizes
	 * matching the lists.
	 */
	private int _breadcrumbsLen = 0;
	private int _categoriesLen = 0;
	private int _productsLen = 0;
	private int _markDownProductsLen = 0;

	public CatalogResponse(JSONObject json) throws JSONException
	{
		_nomenclatures = new ArrayList<INomenclature>();
		// Both has and isNull are checked, so a missing key and an explicit JSON null both leave
		// the section list null. A malformed element throws and aborts the whole response.
		if (json.has(JSON_BREADCRUMBS) && !json.isNull(JSON_BREADCRUMBS))
		{
			JSONArray bsArr = json.getJSONArray(JSON_BREADCRUMBS);
			_breadcrumbsLen = bsArr.length();
			_breadcrumbs = new ArrayList<Breadcrumb>(_breadcrumbsLen);
			for (int i = 0; i < _breadcrumbsLen; i++)
				_breadcrumbs.add(new Breadcrumb(bsArr.getJSONObject(i)));
			_nomenclatures.addAll(_breadcrumbs);
		}
		
		if (json.has(JSON_CATEGORIES) && !json.isNull(JSON_CATEGORIES))
		{
			JSONArray csArr = json.getJSONArray(JSON_CATEGORIES);
			_categoriesLen = csArr.length();
			_categories = new ArrayList<Category>(_categoriesLen);
			for (int i = 0; i < _categoriesLen; i++)
				_categories.add(new Category(csArr.getJSONObject(i)));
			_nomenclatures.addAll(_categories);
		}
		
		if (json.has(JSON_PRODUCTS) && !json.isNull(JSON_PRODUCTS))
		{
			JSONArray psArr = json.getJSONArray(JSON_PRODUCTS);
			_productsLen = psArr.length();
			_products = new ArrayList<Product>(_productsLen);
			for (int i = 0; i < _productsLen; i++)
				_products.add(new Product(psArr.getJSONObject(i)));
			_nomenclatures.addAll(_products);
		}
		
		if (json.has(JSON_MARKDOWN_PRODUCTS) && !json.isNull(JSON_MARKDOWN_PRODUCTS))
		{
			JSONArray psArr = json.getJSONArray(JSON_MARKDOWN_PRODUCTS);
			_markDownProductsLen = psArr.length();
			_markDownProducts = new ArrayList<MarkDownProduct>(_markDownProductsLen);
			for (int i = 0; i < _markDownProductsLen; i++)
				_markDownProducts.add(new MarkDownProduct(psArr.getJSONObject(i)));
			_nomenclatures.addAll(_markDownProducts);
		}
	}
	
	
	public void addSearchedProduct(Product product)
	{
		addToProducts(product);
		addToCatalog(product);
	}
	
	private void addToCatalog(Product product)
	{
		// The product section starts right after the breadcrumbs and categories. For example, 2
		// breadcrumbs and 3 categories put the product at index 5, ahead of the existing products,
		// which matches its place at the head of _products.
		int	firstProductPosition = _breadcrumbsLen + _categoriesLen;
		_nomenclatures.add(firstProductPosition, product);
	}


	private void addToProducts(Product product)
	{
		if (_products == null)
			_products = new ArrayList<Product>();
		_products.add(0, product);
		_productsLen = _products.size();
	}
	

	public boolean hasProductWithId(String productId) 
	{
		if (_products != null)
			for(Product product : _products) 
			{
				// TextUtils.equals treats two nulls as equal, so a null id matches a product with
				// a null id. Markdown products are not searched.
				if (TextUtils.equals(productId, product.getId())) 
					return true;
			}
		return false;
	}
	//getters////////////////////////////////////////////////////////
	public List<Breadcrumb> getBreadcrumbs()
	{
		return _breadcrumbs;
	}

	public List<Category> getCategories()
	{
		return _categories;
	}

	public List<Product> getProducts()
	{
		return _products;
	}
	
	public List<MarkDownProduct> getMarkDownProducts()
	{
		return _markDownProducts;
	}

	public Class getItemTypeClass(int position)
	{
		// The ranges follow the build order. With 2 breadcrumbs and 3 categories, positions 0-1
		// are breadcrumbs and 2-4 are categories. From 5 on, the entry itself is checked for
		// MarkDownProduct only when that section is non-empty; otherwise TYPE_PRODUCT is returned
		// without touching the list.
		return	position < 0
				? null
				: position < _breadcrumbsLen 
				? TYPE_BREADCRUMB 
				: position >= _breadcrumbsLen && position < _breadcrumbsLen + _categoriesLen
				? TYPE_CATEGORY 
				: _markDownProductsLen > 0 && getNomenclature(position) instanceof MarkDownProduct 
				? TYPE_MARKDOWN_PRODUCT 
				: TYPE_PRODUCT;
	}

	public int getCount()
	{
		return _nomenclatures.size();
	}


	// Counts the TYPE_* constants declared in this class.
	public static int getTypesMaxCount()
	{
		// With the four TYPE_ constants declared here, the result is 4.
		int result = 0;
		Field[] fields = CatalogResponse.class.getDeclaredFields();
		for (Field field : fields) 
		{
			if (field.getName().startsWith("TYPE_"))
			{
				result++;
			}
		}
		return	result;
	}




	public INomenclature getNomenclature(int position)
	{
		// List.get throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
		return _nomenclatures.get(position);
	}
}
