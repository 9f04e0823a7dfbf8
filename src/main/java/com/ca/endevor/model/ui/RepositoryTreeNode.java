/*
 * Shows one Endevor connection as a tree node and exposes its details as read-only properties. The
 * constructor stores the Connection and registers five property descriptors, all in the "Info"
 * category, with labels bound from UIPlugin message keys. When the properties view asks for a
 * value, getPropertyValue fetches the connection registered under this node's name and returns the
 * field that matches the descriptor id.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.ui.UIPlugin;

import java.util.Vector;

import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Node for representing a Endevor instance in the Endevor tree.
 */
public class RepositoryTreeNode extends EndevorTreeNode {
  /**
   * Connection passed at construction; its connection name is the node name used for property
   * lookups.
   */
  private Connection repo;

  /** Id for Repository property descriptor */
  public static final String P_ID_SERVER = "repository.server";
  /** Id for Repository property descriptor */
  public static final String P_ID_USER = "repository.user";

  /** Id for Repository property descriptor */
  public static final String P_ID_CONNECTION = "repository.connection";

  /** Id for Repository property descriptor */
  public static final String P_ID_PORT = "repository.Port";

  /** Id for Repository property descriptor */
  public static final String P_ID_DATASOURCE = "repository.datasource";

  public RepositoryTreeNode(Connection repo) {
    super();
    this.repo = repo;
    initializeProperties();
  }

  /**
   * Final because the constructor calls it, so a subclass override cannot run before the
   * subclass's own fields are set.
   */
  protected final void initializeProperties() {

    PropertyDescriptor descriptor =
        new PropertyDescriptor(P_ID_CONNECTION, UIPlugin.bind("CALoginPage.connection"));
    descriptor.setCategory("Info");
    m_descriptors.add(descriptor);

    descriptor = new PropertyDescriptor(P_ID_SERVER, UIPlugin.bind("CALoginPage.serverName"));
    descriptor.setCategory("Info");
    m_descriptors.add(descriptor);

    descriptor = new PropertyDescriptor(P_ID_USER, UIPlugin.bind("CAUpdatePage.userid"));
    descriptor.setCategory("Info");
    m_descriptors.add(descriptor);

    descriptor = new PropertyDescriptor(P_ID_PORT, UIPlugin.bind("CALoginPage.serverPortNumber"));
    descriptor.setCategory("Info");
    m_descriptors.add(descriptor);

    descriptor = new PropertyDescriptor(P_ID_DATASOURCE, UIPlugin.bind("CALoginPage.dataSource"));
    descriptor.setCategory("Info");
    m_descriptors.add(descriptor);
  }

  @Override
  public Object getPropertyValue(Object id) {
    // Values come from the connection registered in RepositoryController under this node's name,
    // not from the stored repo, so they reflect whatever that registry holds for the name.
    Connection repository = RepositoryController.getInstance().getConnection(getNodeName());
    if (id.equals(P_ID_CONNECTION)) {
      return repository.getConnectionName();
    }
    if (id.equals(P_ID_SERVER)) {
      return repository.getEndevorServer();
    }
    if (id.equals(P_ID_USER)) {
      return repository.getUserName();
    }
    if (id.equals(P_ID_PORT)) {
      return repository.getPort();
    }
    if (id.equals(P_ID_DATASOURCE)) {
      return repository.getConfigName();
    }
    // Any id other than the five registered descriptor ids yields null.
    return null;
  }

  @Override
  public String getNodeName() {
    return repo.getConnectionName();
  }

  @Override
  public String getToolTip() {
    // No tooltip is shown for repository nodes.
    return null;
  }

  /** @return the repo */
  public Connection getRepo() {
    return repo;
  }
}
