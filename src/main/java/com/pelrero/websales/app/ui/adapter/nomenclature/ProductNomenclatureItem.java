/*
 * Builds and refreshes one product row in a nomenclature list. getView stores the context and
 * passes the product to fillProductRow. On the first call only, while _view is null,
 * fillProductRow inflates the layout and caches its child views. On every call it rebinds the four
 * button listeners to the current product, starts the icon load and calls fillProductRowContent,
 * which sets texts, colours and visibilities from the product and from App.current() state
 * (basket, compare codes, branch). Button clicks pass the product through private helpers to the
 * listener from getListener().
 */
package com.pelrero.websales.app.ui.adapter.nomenclature;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.ProductType;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.ui.custom.AssortmentTextView;
import com.pelrero.websales.app.ui.custom.DeliveryTextView;
import com.pelrero.websales.app.ui.fragment.actions.MarketingActionsUtils;
import com.pelrero.websales.app.ui.utils.ProductViewUtils;
import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import java.util.Date;

public class ProductNomenclatureItem extends NomenclatureItem
{
	private View _row;
	private ImageView _icon;
	private TextView _name, _code, _price, _reserve, _remains, _preOrder;
	private FlowLayout _marketinActions;
	private DeliveryTextView _minDateDelivery;
	private TextView _daCount;
	private ImageView _motivation, _showcase, _removeCompare, _addCompare, _buyProduct, _removeProduct, _ivService;
	private TextView _prozapassBonus;
	/**
	 * Set on every getView call and read by both fill methods for inflation, strings and colours,
	 * so it must be assigned before fillProductRow runs.
	 */
	private Context _context;
	private AssortmentTextView _assortmentStatus;

	@Override
	public int getType()
	{
		return 0;
	}

	@Override
	public View getView(Context context, int position)
	{
		_context = context;
		// The cast assumes getNomenclature() holds a Product; any other type throws
		// ClassCastException here.
		return fillProductRow((Product)getNomenclature());
	}

	private View fillProductRow(final Product product)
	{
		// Child lookups are cached after the first inflation, so later calls skip inflating and
		// only rebind data into the same views.
		if (_view == null)
		{
			// Inflating with a null parent means the root element's layout_* attributes are not
			// applied until a parent adds the view.
			_view = LayoutInflater.from(_context).inflate(R.layout.fragment_nomenclature_list_product_row, null);

			_row = _view.findViewById(R.id.fragment_nomenclature_list_product_row_container);

			_icon = (ImageView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_icon);
			_name = (TextView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_name);
			_code = (TextView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_code);
			_price = (TextView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_price);
			_reserve = (TextView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_reserve);
			_remains = (TextView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_remains);
			_preOrder = (TextView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_pre_order);
			_motivation = (ImageView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_motivation);
			_showcase = (ImageView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_on_showcase);
			_buyProduct = (ImageView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_buy_product);
			_removeProduct = (ImageView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_remove_product);
			_addCompare = (ImageView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_add_compare);
			_removeCompare = (ImageView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_remove_compare);
			_prozapassBonus = (TextView)_view.findViewById(R.id.prozapass_bonus_value);
			_daCount = (TextView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_da);
			_minDateDelivery = (DeliveryTextView)_view.findViewById(R.id.fragment_documents_row_min_date_delivery);
			_ivService = (ImageView)_view.findViewById(R.id.fragment_nomenclature_list_product_row_service);

			_assortmentStatus = (AssortmentTextView) _view.findViewById(R.id.fragment_nomenclature_list_product_row_assortment_status);

			_marketinActions = (FlowLayout)_view.findViewById(R.id.fragment_nomenclature_list_product_row_marketing_actions);
		}

		// Listeners are set outside the null check on every call, so each click acts on the
		// product from the latest bind and not the one from the first inflation.
		_addCompare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addCompare(product);
			}
		});

		_removeCompare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				removeCompare(product);
			}
		});

		_buyProduct.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buyProduct(product);
			}
		});

		_removeProduct.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				removeProduct(product);
			}
		});

		try
		{
			// The small image URL is built from the product id, and Picasso loads it
			// asynchronously into _icon.
			String imgUrl = App.getImageSmallUrl(product.getId());
			Picasso.with(_context).load(imgUrl).into(_icon);
		}
		catch (Throwable e)
		{
			// the product icon is optional; loading failures are ignored
		}

		fillProductRowContent(product);

		return _view;
	}

	private void fillProductRowContent(Product product)
	{
		// A product counts as bought only when a basket exists, contains this id, and its type is
		// neither MARKDOWN nor BASKET_MARKDOWN, so markdown baskets show every product as not
		// bought.
		boolean isBought = App.current().getBasket() != null && App.current().getBasket().isContainsProduct(product.getId()) && App.current().getBasket().getDocType() != DocumentType.MARKDOWN
				&& App.current().getBasket().getDocType() != DocumentType.BASKET_MARKDOWN;

		// Background priority is selected (id equals getSelectedId()), then bought, then sunbed.
		// Otherwise the background is cleared so a colour from an earlier bind of this reused view
		// does not remain.
		if (TextUtils.equals(product.getId(), getSelectedId()))
			_row.setBackgroundColor(_context.getResources().getColor(R.color.find_product));
		else if (isBought)
			_row.setBackgroundColor(_context.getResources().getColor(R.color.catalog_bought_product));
		else if (product.getSunbed())
			_row.setBackgroundColor(_context.getResources().getColor(R.color.catalog_sunbed_product));
		else
			_row.setBackgroundDrawable(null);

		_name.setText(product.getName());
		_code.setText(product.getCode());
		_price.setText(MoneyUtils.toString(product.getPrice()));

		_reserve.setText(Integer.toString(product.getReserve()));
		_reserve.setTypeface(product.getReserve() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

		_remains.setText(Integer.toString(product.getRemains()));
		_remains.setTypeface(product.getRemains() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

		// In-stock products get 0 delivery days. Otherwise the days are diffDates from now to the
		// minimum delivery date plus one, so a diffDates result of 2 gives 3.
		if (product.getRemains() > 0)
			_minDateDelivery.setDeliveryDays(0);
		else
			_minDateDelivery.setDeliveryDays(DateUtils.diffDates((new Date()), product.getMinDateDelivery()) + 1);

		_minDateDelivery.refreshDrawableState();

		// The delivery view is shown only when the DA count or the remains are positive. It is
		// hidden otherwise, even though the days were already set.
		if (product.getDACount() > 0 || product.getRemains() > 0)
			_minDateDelivery.setVisibility(View.VISIBLE);
		else
			_minDateDelivery.setVisibility(View.GONE);

		_daCount.setText(Integer.toString(product.getDACount()));
		_daCount.setTypeface(null, product.getDACount() > 0 ? Typeface.BOLD : Typeface.NORMAL);

		// When the product is not allowed for sale, the sale date goes into the format string as a
		// pre-order label. Otherwise the label is hidden.
		if (!product.isAllowSell())
		{
			String format = _context.getString(R.string.product_pre_order);
			String preOrderText = String.format(format, DateUtils.toDateString(product.getSaleDate()));
			_preOrder.setText(preOrderText);
			_preOrder.setVisibility(View.VISIBLE);
		}
		else
			_preOrder.setVisibility(View.GONE);

		MarketingActionsUtils.fillViewWithMarketingActionsNames(_context, _marketinActions, product);
		_showcase.setVisibility(product.getOnShowcase() ? View.VISIBLE : View.GONE);

		// Only motivation values 3 and 0 get dedicated icons. Every other value falls back to the
		// plain page icon.
		if (product.getMotivation() == 3)
			_motivation.setImageResource(R.drawable.ic_page_white_add);
		else if (product.getMotivation() == 0)
			_motivation.setImageResource(R.drawable.ic_page_white_put_red);
		else
			_motivation.setImageResource(R.drawable.ic_page_white);

		// Compare membership is matched by product code, while the basket check uses the id.
		// Exactly one of the add and remove compare buttons stays visible.
		if (App.current().getCompareCodes().contains(product.getCode()))
		{
			_addCompare.setVisibility(View.GONE);
			_removeCompare.setVisibility(View.VISIBLE);
		}
		else
		{
			_addCompare.setVisibility(View.VISIBLE);
			_removeCompare.setVisibility(View.GONE);
		}

		// Buy and remove follow isBought, so in a markdown basket the buy button shows even for a
		// product the basket contains.
		if (isBought)
		{
			_buyProduct.setVisibility(View.GONE);
			_removeProduct.setVisibility(View.VISIBLE);
		}
		else
		{
			_buyProduct.setVisibility(View.VISIBLE);
			_removeProduct.setVisibility(View.GONE);
		}

		ProductType type = product.getType();
		ProductViewUtils.bindServiceImage(_ivService, type);

		// Bonus and assortment status are only written when a branch is set. Without one, these
		// views keep their layout text or the values from an earlier bind.
		if (App.current().getBranch() != null)
		{
			_prozapassBonus.setText(MoneyUtils.toString(product.getBonus()));
			_assortmentStatus.setStatus(product.getAssortmentStatus());
		}
	}

	/**
	 * This and the three helpers below forward the click to the current listener. When
	 * getListener() returns null the click does nothing.
	 */
	private void addCompare(Product product)
	{
		if (getListener() != null)
			getListener().onProductAddCompare(product);
	}

	private void removeCompare(Product product)
	{
		if (getListener() != null)
			getListener().onProductRemoveCompare(product);
	}

	private void buyProduct(Product product)
	{
		if (getListener() != null)
			getListener().onProductBuy(product);
	}

	private void removeProduct(Product product)
	{
		if (getListener() != null)
			getListener().onProductRemove(product);
	}
}
