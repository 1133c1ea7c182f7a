/*
 * Copies every entry of a local directory into shared remote storage, then runs a script once per
 * node and lists what the remote directory holds. The scope is set first. The upload loop builds
 * two parallel lists of file names and storage URLs, and every script run gets both lists.
 */
package org.cytato.dataanalysis.executor.job.management;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cytato.common.scope.api.ScopeProvider;
import org.cytato.contentmanagement.blobstorage.resource.StorageObject;
import org.cytato.contentmanagement.blobstorage.service.IClient;
import org.cytato.contentmanager.storageclient.wrapper.AccessType;
import org.cytato.contentmanager.storageclient.wrapper.StorageClient;
import org.cytato.dataanalysis.executor.scripts.GetExecuteScript;

public class LocalJobManager {
	
public boolean uploadAndExecute(String scope, String serviceClass, String serviceName, String owner, String localDir, String remoteDir, String outputDir, int numberOfNodes,String script,List<String> arguments) throws Exception{
		
	boolean executeAll = false;
	
	// The scope is set before any storage call and is also passed to each script run.
	ScopeProvider.instance.set(scope);
	
	IClient client = new StorageClient(serviceClass, serviceName, owner,AccessType.SHARED).getClient();
    File dir = new File(localDir);
    
    // If localDir is not a directory, listFiles returns null and the loop below throws.
    File[] files=dir.listFiles();
    
    long t0 = System.currentTimeMillis();
    System.out.println("Start uploading");
    List <String> filenames = new ArrayList<String>();
    List <String> fileurls = new ArrayList<String>();
    for (File sfile:files){
    	    	
        String localf = sfile.getAbsolutePath();
        String filename = sfile.getName();
        // remoteDir is joined directly, so it needs a trailing separator: "out/" plus "a.txt"
        // gives "out/a.txt", while "out" would give "outa.txt".
        String remotef = remoteDir+sfile.getName();
        client.put(true).LFile(localf).RFile(remotef);
        String url = client.getUrl().RFile(remotef);
        System.out.println("URL created: " + url);
        
        // Index i of filenames and fileurls always describes the same file.
        filenames.add(filename);
        fileurls.add(url);
    }
    System.out.println("Upload end");
    System.out.println("Executing script");
            
    
    GetExecuteScript scripter = new GetExecuteScript();
    int len = arguments.size();
    // one execution per node; nodes without a matching argument get an empty one
    for (int i=0;i<numberOfNodes;i++){
    	// With 3 nodes and 2 arguments, node 2 runs with "". Arguments beyond numberOfNodes are
    	// ignored.
    	String argum = "";
    	if (i<len)
    		argum = arguments.get(i);
    	// The node index goes in as a string ("0", "1", ...).
    	scripter.executeScript(filenames, fileurls,outputDir, script, argum, ""+i,scope,serviceClass,serviceName,owner,remoteDir,null,true);  
    	
    }
    
    // The listing is only printed and does not affect the return value.
    List<StorageObject> listElements = client.showDir().RDir(remoteDir);
    for (StorageObject obj:listElements){
    	System.out.println("obj stored in directory "+remoteDir+": "+obj.getName());
    }
    
    System.out.println("Done in "+(System.currentTimeMillis()-t0)+" ms");
	
	return executeAll;
}
	
}
