/*
 * Binds each order to a row showing its client's name and address, its supplier's name and
 * address, and a truck icon, and lets the user change a row's supplier. getView fills the row
 * through the fill helpers and initSupplierTypeIcon. When the adapter is not read-only, tapping
 * the icon loads the suppliers related to the order's client and opens a ListDialog with the
 * current supplier preselected. On dismissal the chosen supplier is written into the order, the
 * order is saved in a transaction, and the list is redrawn. The dialog is kept in a field because
 * the dismiss listener reads its selection from there.
 */
package pl.selvalor.ksnaviconorders.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.data.CustomAdapter;
import pl.selvalor.ksandroidcommon.data.IObjectDescription;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.data.ListDialog;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconorders.R;

public class OrderSupplierListAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<Order> mOrdersList;
    private ImageView mSupplierTypeIcon;
    private ListDialog mSupplierChooseDialog;
    /**
     * Supplier GUID of the parent order: rows whose order has this supplier get the plain truck
     * icon, and every other supplied row gets the additional-supplier icon.
     */
    private String mParentOrderSupplierGuid;
    private boolean mIsReadOnly;

    /**
     * Label for each dialog entry: name and extension joined by a space, with empty or null parts
     * turned into empty strings, so a supplier with only a name shows as "Name " with a trailing
     * space. The object is cast to Customer, which Supplier is assignable to.
     */
    private IObjectDescription supplierObjectDescription = new IObjectDescription()
    {
        @Override
        public <T> String getString(T object)
        {
            Customer supplier = (Customer) object;
			String supplierNamePart = TextUtils.isEmpty(supplier.getName()) ? "" : supplier.getName();
			String supplierNameExtPArt = TextUtils.isEmpty(supplier.getNameExt()) ? "" : supplier.getNameExt();
			return String.format("%s %s", supplierNamePart, supplierNameExtPArt);
        }
    };


    /**
     * The context must be an Activity because getView casts it to inflate rows; the list is stored
     * by reference, so later changes to it show up after a notifyDataSetChanged.
     */
    public OrderSupplierListAdapter(Context context, ArrayList<Order> orderList, String parentOrderSuppliergGuid, boolean isReadOnly)
    {
        mContext = context;
		mOrdersList = orderList;
        mParentOrderSupplierGuid = parentOrderSuppliergGuid;
        mIsReadOnly = isReadOnly;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
		// A row is inflated only when there is no recycled view; the calls below set each text,
		// visibility and icon again, so a reused row shows the new order's data.
		if (convertView == null)
        {
			convertView = (((Activity) mContext).getLayoutInflater()).inflate(R.layout.row_order_supplier, parent, false);
		}

		Order currentOrder = mOrdersList.get(position);
		// Both customer helpers dereference the client and its address, so every order in the list
		// needs a client with an address.
		Customer client = currentOrder.getClient();
        Supplier supplier = currentOrder.getSupplier();

		fillCustomerNameComponent(convertView, client);
		fillCustomerAddressComponent(convertView, client);

        fillSupplierNameComponent(convertView, supplier);
        fillSupplierAddressComponent(convertView, supplier);

        initSupplierTypeIcon(convertView, currentOrder);

        return convertView;
	}


    /**
     * With no supplier the icon is hidden. Otherwise it is the plain truck when the supplier GUID
     * equals the parent's and the additional truck when it does not, so a null parent GUID gives
     * every supplied row the additional icon.
     */
    private void initSupplierTypeIcon(View convertView, final Order order)
    {
        mSupplierTypeIcon = (ImageView) convertView.findViewById(R.id.supplier_type_icon);

        if (order.getSupplier() == null)
        {
            mSupplierTypeIcon.setVisibility(View.GONE);
            return;
        }

        if (order.getSupplierGuid().equals(mParentOrderSupplierGuid))
        {
            mSupplierTypeIcon.setImageResource(R.drawable.ic_truck_darkgray);
        } else
        {
            mSupplierTypeIcon.setImageResource(R.drawable.ic_truck_additional_darkgray);
        }
        mSupplierTypeIcon.setVisibility(View.VISIBLE);

        if (!mIsReadOnly)
        {
            // A fresh listener is attached on each bind, so a recycled icon acts on the order now
            // shown in its row.
            mSupplierTypeIcon.setOnClickListener(getOnSupplierIconClickListener(this, order));
        }
    }


    /**
     * Without a supplier the address line shows the no-supplier text instead of being hidden,
     * while the name line is hidden.
     */
    private void fillSupplierAddressComponent(View convertView, Customer supplier)
    {
        TextView supplierAddressTextView = (TextView) convertView.findViewById(R.id.supplier_address);
        supplierAddressTextView.setText(supplier != null ? getFormattedAddress(supplier.getAddress()) : mContext.getString(R.string.order_details_no_supplier));
    }

    private void fillSupplierNameComponent(View convertView, Customer supplier)
    {
        TextView supplierNameTextView = (TextView) convertView.findViewById(R.id.supplier_name);

        if (supplier != null)
        {
            supplierNameTextView.setText(supplier.getFullName());
            supplierNameTextView.setVisibility(View.VISIBLE);
        } else
        {
            supplierNameTextView.setVisibility(View.GONE);
        }
    }


    private void fillCustomerAddressComponent(View convertView, Customer customer)
    {
        Address customerAddress = customer.getAddress();
        TextView customerAddressTextView = (TextView) convertView.findViewById(R.id.customer_address);
        customerAddressTextView.setText(getFormattedAddress(customerAddress));
    }


    private void fillCustomerNameComponent(View convertView, Customer customer)
    {
        String customerName = String.format("%s %s",
            TextUtils.isEmpty(customer.getName()) ? "" : customer.getName(),
            TextUtils.isEmpty(customer.getNameExt()) ? "" : customer.getNameExt());


        TextView customerNameTextView = (TextView) convertView.findViewById(R.id.customer_name);
        customerNameTextView.setText(customerName);
    }


	/**
	 * Builds "zip city, street flat" with empty or null parts as empty strings. For example, zip
	 * 00-950, city Warsaw, street Long and flat 7 give "00-950 Warsaw, Long 7", and an address
	 * with no parts gives " ,  ". The address must not be null.
	 */
	private String getFormattedAddress(Address address)
    {
		return String.format("%s %s, %s %s",
				TextUtils.isEmpty(address.getZipCode()) ? "" : address.getZipCode(),
				TextUtils.isEmpty(address.getCity()) ? "" : address.getCity(),
				TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet(),
				TextUtils.isEmpty(address.getFlatNumber()) ? "" : address.getFlatNumber());
	}


	@Override
	public int getCount()
    {
		return mOrdersList.size();
	}


	@Override
	public Object getItem(int position)
    {
		return mOrdersList.get(position);
	}


	@Override
	public long getItemId(int position)
    {
		return position;
	}


	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list view
	 * to redraw.
	 */
	public void setOrders(ArrayList<Order> ordersList)
    {
		mOrdersList = ordersList;
	}


    private View.OnClickListener getOnSupplierIconClickListener(final BaseAdapter adapter, final Order order)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Offers only the suppliers related to this order's client, looked up
                // synchronously when the icon is tapped.
                String clientGuid = order.getClientGuid();
                ClientSupplierRelationDAO clientSupplierRelationDAO = new ClientSupplierRelationDAO();
                ArrayList<Supplier> relatedSuppliers = clientSupplierRelationDAO.getRelatedSuppliersForCustomer(clientGuid);
                String supplierGuid = order.getSupplierGuid();
                int selectedPosition = getDialogSelectedPositionIndex(relatedSuppliers, supplierGuid);

                CustomAdapter<Supplier> supplierAdapter = new CustomAdapter<>(mContext, relatedSuppliers, supplierObjectDescription);
                if (selectedPosition > -1)
                    supplierAdapter.setIsSelected(selectedPosition, true);

                String supplierDialogTitle = mContext.getString(R.string.tab_name_order_suppliers);
                mSupplierChooseDialog = new ListDialog(mContext, supplierDialogTitle, supplierAdapter, false);
                mSupplierChooseDialog.setOnDismissListener(getOnSupplierDialogDismissListener(order, adapter));
                mSupplierChooseDialog.show();
            }
        };
    }


    private DialogInterface.OnDismissListener getOnSupplierDialogDismissListener(final Order subOrder, final BaseAdapter adapter)
    {
        return new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Reads the selection from the dialog stored by the latest click; when it yields
                // null, the order and the database are left untouched.
                Supplier supplier = (Supplier) mSupplierChooseDialog.getSelectedItem();
                if (supplier != null)
                {
                    // The order is changed in memory and marked unsaved before it is saved.
                    // notifyDataSetChanged then redraws the row with the new supplier's name,
                    // address and icon.
                    updateSubOrderData(subOrder, supplier);
                    saveSubOrder(subOrder);
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    private void updateSubOrderData(Order subOrder, Supplier supplier)
    {
        subOrder.setSupplier(supplier);
        subOrder.setSupplierGuid(supplier.getGuid());
        subOrder.setContainsUnsavedChanges(true);
    }

    /**
     * Saves the order and its items in one transaction. Any exception rolls the transaction back
     * and is shown in a toast, and the in-memory order keeps its changes either way.
     */
    protected void saveSubOrder(Order subOrder)
    {
        OrderDAO orderDAO = new OrderDAO();
        SQLiteDatabase db = DbHelper.transactionBegin(orderDAO.getWritableDatabase());
        try
        {
            orderDAO.saveOrderWithItems(db, subOrder);
            DbHelper.transactionCommit(db);
        } catch (Exception pe)
        {
            DbHelper.transactionRollback(db);
            Toast.makeText(mContext, String.valueOf(pe.getLocalizedMessage()), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Linear search by GUID. For suppliers [A, B, C] and current B, the loop breaks at index 1.
     * For current D it runs out with index 3, which equals the size, so -1 is returned. An empty
     * list or a null current GUID also gives -1; each supplier GUID must be non-null.
     */
    private int getDialogSelectedPositionIndex(ArrayList<Supplier> suppliers, String currentSupplierGuid)
    {
        int index = 0;
        for (Supplier supplier : suppliers)
        {
            if (supplier.getGuid().equals(currentSupplierGuid))
                break;
            index++;
        }

        if (index == suppliers.size())
            index = -1;

        return index;
    }

}
