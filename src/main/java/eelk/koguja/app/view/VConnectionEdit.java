/*
 * Edits the database connection settings (driver, host, port, database name and SSL flag) in a
 * two-column label and text-field form. load takes the object from
 * Configuration.connectionConfiguration and has MConnection fill it, unless setConnection already
 * supplied one. refresh copies the object's fields into the text fields, collect checks the fields
 * and writes them back, and save hands the object to MConnection. The driver row exists only if
 * setExtended(true) was called before initControls builds the controls, which is why every driver
 * access is guarded by a null check.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.preference.preference.MConnection;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * View for fundamental information for executing all other commands of the
 * application.
 */
public class VConnectionEdit extends VEdit {

	/**
	 * The object being shown and edited; load and collect may point it at the same instance as
	 * Configuration.connectionConfiguration, so edits then land on that shared object.
	 */
	private DomConnectionConfiguration connection;
	/**
	 * Set once by setConnection so a later load keeps the supplied object instead of replacing it
	 * with the global configuration.
	 */
	private boolean skipLoad = false;
	/**
	 * Read only by initControls, so changing it after the controls exist has no effect.
	 */
	private boolean extended = false;

	/**
	 * Stays null unless extended was true when initControls ran.
	 */
	private Text txtDriver;
	private Text txtHost;
	private Text txtPort;
	private Text txtDb;
	private Text txtSsl;

	/**
	 * Initialize the composite.
	 * 
	 * @param parent
	 *            A container for the composite.
	 */
	public VConnectionEdit(final Composite parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Initialize the composite.
	 * 
	 * @param parent
	 *            A container for the composite.
	 * @param style
	 *            The style for the composite.
	 */
	public VConnectionEdit(final Composite parent, final int style) {
		super(parent, style);
	}

	public DomConnectionConfiguration getConnection() {
		return connection;
	}

	public void setConnection(DomConnectionConfiguration value) {
		// Marks the object as externally supplied, which makes every later load return without
		// touching it.
		skipLoad = true;
		connection = value;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	@Override
	public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
		if (skipLoad) {
			return;
		}
		this.connection = Configuration.connectionConfiguration;
		MConnection.instance().load(this.connection);
	}

	@Override
	public void refresh() {
		// Before load or setConnection has supplied an object there is nothing to show, so the
		// fields keep their current text.
		if (connection == null) {
			return;
		}

		if (txtDriver != null) {
			txtDriver.setText(Util.d(this.connection.getDriver()));
		}
		txtHost.setText(Util.d(this.connection.getHost()));
		txtPort.setText(Util.d(this.connection.getPort()));
		txtDb.setText(Util.d(this.connection.getDatabaseName()));
		// The SSL flag is shown as the text "true" or "false", and collect parses it back.
		txtSsl.setText(Util.d(this.connection.getHasSsl() ? "true" : "false"));
	}

	@Override
	public boolean save(IProgressMonitor p) throws SQLException {
		MConnection.instance().save(this.connection);
		// The result is false whatever MConnection did.
		return false;
	}

	@Override
	public boolean collect() {
		// Lets collect run without a prior load by writing into the global configuration object.
		if (connection == null) {
			connection = Configuration.connectionConfiguration;
		}
		if (txtDriver != null) {
			this.connection.setDriver(Util.c(txtDriver.getText()));
			// Each required field is written to the object before it is checked, so when
			// validation stops at an empty field, the fields before it have already been changed;
			// the user gets a message and focus moves to the failing field.
			if (connection.getDriver() == null) {
				GuiUtil.informationDialog(this.getShell(), "Err.VConnectionEdit.Driver");
				txtDriver.setFocus();
				return false;
			}
		}
		this.connection.setHost(Util.c(txtHost.getText()));
		if (connection.getHost() == null) {
			GuiUtil.informationDialog(this.getShell(), "Err.VConnectionEdit.Host");
			txtHost.setFocus();
			return false;
		}
		this.connection.setPort(Util.c(txtPort.getText()));
		if (connection.getPort() == null) {
			GuiUtil.informationDialog(this.getShell(), "Err.VConnectionEdit.Port");
			txtPort.setFocus();
			return false;
		}
		this.connection.setDatabaseName(Util.c(txtDb.getText()));
		if (connection.getDatabaseName() == null) {
			GuiUtil.informationDialog(this.getShell(), "Err.VConnectionEdit.DatabaseName");
			txtDb.setFocus();
			return false;
		}
		String ssl = Util.c(txtSsl.getText());
		// The match is a case-sensitive substring test: "true" and "untrue" both give true, while
		// "True", "yes" or an empty field give false.
		this.connection.setHasSsl(ssl != null && ssl.contains("true"));

		return true;
	}

	@Override
	protected void initControls() {
		// Two columns, so each label is followed by its text field on the same row.
		this.setLayout(new GridLayout(2, false));
		if (extended) {
			Label lblDriver = new Label(this, SWT.NONE);
			lblDriver.setText(Resources.getString("VConnection.lblDriver"));
			lblDriver.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			GuiUtil.displayAsMandatory(lblDriver);

			txtDriver = new Text(this, SWT.BORDER);
			txtDriver.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			txtDriver.setTextLimit(240);
		}

		Label lblHost = new Label(this, SWT.NONE);
		lblHost.setText(Resources.getString("VConnection.lblHost"));
		lblHost.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GuiUtil.displayAsMandatory(lblHost);

		txtHost = new Text(this, SWT.BORDER);
		txtHost.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtHost.setTextLimit(240);

		Label lblPort = new Label(this, SWT.NONE);
		lblPort.setText(Resources.getString("VConnection.lblPort"));
		lblPort.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GuiUtil.displayAsMandatory(lblPort);

		txtPort = new Text(this, SWT.BORDER);
		txtPort.setTextLimit(240);
		txtPort.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lblDb = new Label(this, SWT.NONE);
		lblDb.setText(Resources.getString("VConnection.lblDb"));
		lblDb.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GuiUtil.displayAsMandatory(lblDb);

		txtDb = new Text(this, SWT.BORDER);
		txtDb.setTextLimit(240);
		txtDb.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The SSL label is not marked mandatory because an empty field is accepted and read as
		// false.
		Label lblSsl = new Label(this, SWT.NONE);
		lblSsl.setText(Resources.getString("VConnection.lblSsl"));
		lblSsl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		txtSsl = new Text(this, SWT.BORDER);
		txtSsl.setTextLimit(240);
		txtSsl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
}
