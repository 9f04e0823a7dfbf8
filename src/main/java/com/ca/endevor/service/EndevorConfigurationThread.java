package com.ca.endevor.service;

import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.ListConfigurationsJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.service.beans.ConfigurationJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.client.Client;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.client.JerseyClientBuilder;

/**
 * Thread for retrieving the Endevor configurations of a repository
 */
public class EndevorConfigurationThread extends Thread {
		
	private static final Logger LOGGER = LogManager.getLogger(EndevorConfigurationThread.class);

	private ConfigurationJsonBean[] configurations = null;
    private Connection repo;
    private boolean failure;	
	
    
    /**
	 * Has there been a failure in the run?
	 */
	public boolean isFailure() {
		return failure;
	}


	/**
	 * Returned error message
	 */
	public String getErrMsg() {
		return errMsg;
	}


	private String errMsg = null;
    
  public void setConfigurations(ConfigurationJsonBean[] configurations) {
	  this.configurations = configurations;
  }
  
  /**
   * @return configurations
   */
  public ConfigurationJsonBean[] getConfigurations() {
	return configurations;
  }
  
  /**
   * Sets the server repository
   * @param repo
   *          repository connection
   */
  public void setRepo(Connection repo) {
    this.repo = repo;
  }
  
  /**
	 * Method run.
	 */
  @Override
  public final void run() {
      LOGGER.debug("starting SubmitSCLThread");
      try {
          LOGGER.debug(">Call requestDatahandler");
          // Any exception, including a bad service URL, is logged and reported through failure
          // and errMsg. Configurations are left as they were before this call.
          getEndevorConfigurations();
      } catch (Exception e) {
          UIPlugin.logError(e);
          failure = true;
          errMsg = e.getMessage();
      }
  }
  
  /**
   * Process datahandler response 
   */
  public void processData (Vector<String> line) {
  }

  
  /**
   * Lists the Endevor configurations of the repository through a job and waits for its result.
   *
   * @throws URISyntaxException
   */
  public void getEndevorConfigurations() throws URISyntaxException {
      UIPlugin.logInfo("Get the Endevor Inventory configuration information ... ");
      Client client = JerseyClientBuilder.createClient();
      // Lets Jersey send requests it would otherwise reject as not HTTP-compliant.
      client.property("jersey.config.client.suppressHttpComplianceValidation",true);
      // repo must be set through setRepo before this runs. The base becomes the service URL plus
      // "/EndevorService/rest", so "X" becomes "X/EndevorService/rest".
      EndevorServiceRest.Root rootClient = EndevorServiceRest.root(client, new URI(repo.getServiceURL()+"/EndevorService/rest"));
      // Results are reset here, after the URI is built, so a reused thread does not report the
      // previous call's outcome.
      configurations = null;
      errMsg = "";
  	  failure = false;

      String jobName = "Endevor: List Configurations in " + repo.getConnectionName();

      ListConfigurationsJob listConfigurationsJob =
              new ListConfigurationsJob(jobName, rootClient, repo);

      // Marks the job as a system job rather than one the user started.
      listConfigurationsJob.setUser(false);
      EndevorPluginJobManager.getInstance().schedule(listConfigurationsJob);

      try {
    	// Blocks until the job finishes. If interrupted, the method goes on and reads whatever
    	// result the job holds at that moment.
    	listConfigurationsJob.join();
      } catch (InterruptedException e) {
      }
  	  // A null result is not counted as a failure. Only a non-OK result sets failure and errMsg.
  	  if (listConfigurationsJob.getResult() != null && ! listConfigurationsJob.getResult().isOK()) {
    	  failure = true;
    	  errMsg = listConfigurationsJob.getResult().getMessage();
      }
      // Read even after a failure, so callers must check isFailure and allow for null.
      configurations = listConfigurationsJob.getConfigurations();
	}


/**
	 * Invoked when thread is complete
	 */
	public void threadComplete() {
	}
	

	/**
	 * Sets the table data
	 * 
	 * @param colNames
	 *          column names for the table
	 * @param rows
	 *          row data
	 * @param allowFiltering
	 *          should filtering be allowed in the table?
	 */
	public void setTableData(Vector<String> colNames,
			Vector<String> rows, boolean allowFiltering) {
	}

	
	/**
	 * add a message to the results text area
	 * @param message
	 */
	public void setMessage(String message) {
	}
	
	/**
	 * Sets the xml response returned from the datahandler action
	 * 
	 * @param string
	 */
	public void setXMLStream(String string) {
	}	

}
