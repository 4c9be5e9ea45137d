/*
 * Renders sales prospect records as rows with labelled fields, a status icon and an optional menu
 * button. Tapping the button opens a popup menu, and the chosen item is reported to the registered
 * ResultListener as a result code, with the record's JSON attached. Instance fields hold the row's
 * views and are overwritten on each getView call, so they describe only the row bound most
 * recently. Which menu items appear depends on the record's status, on whether a listener is set,
 * and on the signed-in user's role.
 */
package com.dalbeto.esalesmustika.scope.prospek.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;
import com.dalbeto.esalesmustika.scope.data.JsonRecord;
import com.dalbeto.esalesmustika.scope.user.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SalesProspectAdapter extends ArrayAdapter<JsonRecord> {

	/**
	 * Only the three-argument constructor can change this, to hide the menu button.
	 */
	private boolean menuVisible = true;
	
	private Context context;

	private ImageView statusIcon = null;
	private TextView idView = null;
	private TextView dateView = null;
	private TextView projectView = null;
	private TextView nameView = null;
	private TextView phoneView = null;
	private TextView addressView = null;
	private TextView productView = null;
	private ImageView menuButton = null;
	
	/**
	 * While this is null, menu choices are still consumed but no result is delivered.
	 */
	private ResultListener listener;

	public SalesProspectAdapter(Context context, ArrayList<JsonRecord> list) {
		super(context, R.layout.cr_row_sales_prospek, list);
		this.context = context;
	}

	public SalesProspectAdapter(Context context, ArrayList<JsonRecord> list, boolean menuVisible) {
		super(context, R.layout.cr_row_sales_prospek, list);
		this.context = context;
		this.menuVisible = menuVisible;
	}

	/**
	 * For example, "" becomes "-" and "abc" is returned unchanged.
	 */
	public String orDash(String str) {
		return str.isEmpty() ? "-" : str;
	}

	/**
	 * Parses the yyyy-MM-dd'T'HH:mm:ss form and reformats the result with outPattern.
	 */
	public String formatDate(String date, String outPattern) {
		return convertDate(date, "yyyy-MM-dd'T'HH:mm:ss", outPattern);
	}

	// Returns an empty string when the date cannot be parsed or formatted
	public String convertDate(String date, String inpPattern, String outPattern) {
		String out = "";
		try {
			// Both formatters use the device's default locale, so month names from patterns such
			// as "MMM" follow it.
			SimpleDateFormat inpFormat = new SimpleDateFormat(inpPattern);
			SimpleDateFormat outFormat = new SimpleDateFormat(outPattern);
			Date d = inpFormat.parse(date);
			out = outFormat.format(d.getTime());
		} catch (Exception | Error e) {
			Log.e("SalesProspekAdapter", Log.getStackTraceString(e));
		}
		return out;
	}
	
	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		try {
			// A row is inflated only when no recycled view is supplied, so a reused row shows its
			// old contents until each field below overwrites them.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.cr_row_sales_prospek, null);
			}

			final JsonRecord record = getItem(position);

			menuButton = row.findViewById(R.id._1_bttn_01);
			
			try {
				if (menuVisible) {
					menuButton.setVisibility(View.VISIBLE);
				} else {
					menuButton.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				Log.e("SalesProspekAdapter", "--- visibility button -->>>", e);
			}
			
			// A field is filled only if the layout contains its view; a missing view is skipped.
			if ((idView = row.findViewById(R.id._1_txvw_01)) != null) {
				String prospectId = record.getString("ProspectID");
				idView.setText(orDash(prospectId));
			}

			if ((dateView = row.findViewById(R.id._1_txvw_02)) != null) {
				// An empty date shows "-". An unparseable date leaves just "Tgl. ", because
				// formatDate returns an empty string.
				String date = record.getString("TglProspect").isEmpty() ? "-" : formatDate(record.getString("TglProspect"), "dd MMM yyyy");
				dateView.setText("Tgl. " + date);
			}

			if ((projectView = row.findViewById(R.id._1_txvw_03)) != null) {
				projectView.setText("Project : " + orDash(record.getString("NamaProject")));
			}

			if ((this.nameView = row.findViewById(R.id._1_txvw_04)) != null) {
				this.nameView.setText("Nama : " + orDash(record.getString("Nama")));
			}

			if ((this.phoneView = row.findViewById(R.id._1_txvw_05)) != null) {
				this.phoneView.setText("No. HP : " + orDash(record.getString("NoHP")));
			}

			if ((this.addressView = row.findViewById(R.id._1_txvw_06)) != null) {
				this.addressView.setText("Alamat : " + record.getString("Alamat"));
			}

			if ((this.productView = row.findViewById(R.id._1_txvw_07)) != null) {
				this.productView.setText("Product : " + record.getString("Product"));
			}

			if ((this.statusIcon = row.findViewById(R.id._1_imvw_02)) != null) {
				String status = record.getString("Status");
				// "1" shows the cold label, "2" medium and "3" hot; any other value shows the
				// error icon.
				switch (status) {
					case "1":
						this.statusIcon.setImageResource(R.drawable.ic_label_cold);
						break;
					case "2":
						this.statusIcon.setImageResource(R.drawable.ic_label_medium);
						break;
					case "3":
						this.statusIcon.setImageResource(R.drawable.ic_label_hot);
						break;
					default:
						this.statusIcon.setImageResource(R.mipmap.ic_text_error);
						break;
				}
			}
			
			if (this.menuButton.getVisibility() == View.VISIBLE) {
				final String status = record.getString("Status");

				menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						PopupMenu menu = new PopupMenu(context, view);
						
						menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								boolean isTapped = true;
								Intent data = new Intent();
								// Every handled choice carries the record's full JSON string under
								// the "DATA" extra.
								data.putExtra("DATA", record.getJson().toString());
								// Result codes: 1 = closing, 2 = assign, 3 = follow up
								switch (item.getItemId()) {
									case R.id.menu_closing:
										if (listener != null) {
											listener.onResult(1, data);
										}
										break;
									case R.id.menu_assign:
										if (listener != null) {
											listener.onResult(2, data);
										}
										break;
									case R.id.menu_followUp:
										if (listener != null) {
											listener.onResult(3, data);
										}
										break;
									default:
										isTapped = false;
										Toast.makeText(getContext(), "No action!", Toast.LENGTH_SHORT).show();
								}
								// Returning false for an unknown item tells the popup that the
								// click was not handled.
								return isTapped;
							}
						});
						
						menu.inflate(R.menu.menu_prospek);

						MenuItem closingMenuItem = menu.getMenu().findItem(R.id.menu_closing);
						// Closing is shown only for status "3". With no listener set, the item
						// keeps the visibility given in the menu resource.
						if (listener != null) {
							if (status.equals("3")) {
								closingMenuItem.setVisible(true);
							} else {
								closingMenuItem.setVisible(false);
							}
						}

						MenuItem assignMenuItem = menu.getMenu().findItem(R.id.menu_assign);
						String roleId = UserSession.getInstance().getCurrentUser().getRoleId();
						// Assign stays visible only for these three role IDs; every other role
						// hides it.
						if (roleId.equals("SA.MGR") || roleId.equals("SA.GM") || roleId.equals("SA.KANIT")) {

						} else {
							assignMenuItem.setVisible(false);
						}

						menu.show();
					}
				});
			}
		} catch(Exception | Error e) {
			// Any failure while binding is logged, and the partly filled row is still returned
			// instead of the exception propagating to the list.
			Log.e("SalesProspekAdapter", Log.getStackTraceString(e));
		}
		return row;
	}

}
