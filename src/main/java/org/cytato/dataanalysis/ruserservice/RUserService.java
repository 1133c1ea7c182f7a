/*
 * Takes a GET or POST request with a username, table names, fields and database connection
 * details, and writes them as one semicolon-separated line to userconfig.csv in that user's folder
 * under the usersHome context parameter. Both handlers pass the request to actRequest. It reads
 * the parameters, decrypts the password, checks the user's folder or account, writes the file, and
 * replies OK or KO as plain text through writeStream. Any exception that escapes actRequest is
 * also answered with KO.
 */
package org.cytato.dataanalysis.ruserservice;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cytato.common.utils.encryption.StringEncrypter;
import org.cytato.dataanalysis.ruserservice.utils.OSCommand;

/**
 * Servlet implementation class RUserService
 */
public class RUserService extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * The only two reply bodies: OK is sent only after the file was written, and KO is sent for
	 * every failure.
	 */
	private static String OK = "OK";
	private static String KO = "KO";
	
    /**
     * @see HttpServlet#HttpServlet()
     */
    public RUserService() {
        super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		System.out.println("RUserService->Incoming GET Request");
		try{
			actRequest(request, response);
		}
		catch (Exception e){
			writeStream(KO,response.getOutputStream());
		}
		
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		System.out.println("RUserService->Incoming POST Request");
		try{
			actRequest(request, response);
		}
		catch (Exception e){
			writeStream(KO,response.getOutputStream());
		}
	}
	
	private void actRequest(HttpServletRequest request, HttpServletResponse response) throws IOException{
		//setting response type
		response.setContentType("text/plain");
		//retrieve user Home
		String usershome = getServletContext().getInitParameter("usersHome");
		// getInitParameter returns null when usersHome is not configured, so this call then throws
		// and the handler replies KO. Adding the trailing slash lets the username be appended
		// directly to form the user's path.
		if (!usershome.endsWith("/"))
			usershome=usershome+"/";
		System.out.println("RUserService->Home for users: "+usershome);
		//acting request
				String username = request.getParameter("username");
				String tableName = request.getParameter("tableName");
				String userTableName = request.getParameter("userTableName");
				String fields = request.getParameter("fields");
				String databaseAddress = request.getParameter("databaseAddress");
				String databaseName = request.getParameter("databaseName");
				String databaseUsername = request.getParameter("databaseUsername");
				String databasePassword=null;
				String databasePasswordEncrypted = "";
				try{
					databasePasswordEncrypted = request.getParameter("databasePassword");
				// A missing or undecryptable password leaves databasePassword null. The
				// completeness check below then fails and the reply is KO.
				databasePassword = StringEncrypter.getEncrypter().decrypt(databasePasswordEncrypted);
				}catch(Exception e){
					e.printStackTrace();
				}
				System.out.println("RUserService->INPUT PARAMETERS");
				System.out.println("RUserService->UserName: "+username);
				System.out.println("RUserService->Table Name: "+tableName);
				System.out.println("RUserService->User Table Name: "+userTableName);
				System.out.println("RUserService->Fields: "+fields);
				System.out.println("RUserService->Database Address: "+databaseAddress);
				System.out.println("RUserService->Database Name: "+databaseName);
				System.out.println("RUserService->Database Username: "+databaseUsername);
				System.out.println("RUserService->Database Password: "+(databasePassword!=null?"****":null));
				
				//proceed only if all the parameters are there
				if (username!=null && tableName!=null && userTableName!=null && fields!=null && databaseAddress!=null && databaseName!=null && databaseUsername!=null && databasePassword!=null){
					//check if the user home is there
					String pathToUser = usershome + username;
					String pathToFile = pathToUser +"/userconfig.csv";
					File f = new File(pathToUser);
					// The username must match the pattern below before it is used in a path or in
					// a shell command; otherwise the reply is KO. The flag becomes true when the
					// folder exists or the account is found. A later write failure sets it back to
					// false.
					boolean directoryOK = false;
					//the user name goes into a shell command and a path
					if (!username.matches("[A-Za-z0-9_][A-Za-z0-9._-]*"))
						directoryOK = false;
					else if (f.isDirectory() && f.exists())
						directoryOK = true;
					else{
						//open a login shell for the user; an unknown id means the user does not exist
						String line = OSCommand.ExecuteGetLine("su - "+username+" \n exit");
						System.out.println("Execution Output is : "+line);
						// Only output that starts with "Unknown id" counts as a missing user; a
						// null line or any other text is taken as success. The folder itself is
						// not created here, so if it is absent the file write fails and the reply
						// becomes KO.
						if (line!=null && line.startsWith("Unknown id"))
								directoryOK=false;
						else
							directoryOK=true;
					}
					
					
					//check if the directory is OK
					if (directoryOK){
						System.out.println("RUserService->Directory  "+pathToUser+" is Ready");
						//writing file
						StringBuffer sb = new StringBuffer();
						//one line: <tablename>;<usertablename>;<fields>;<address>;<dbname>;<dbuser>;<dbpassword>
						sb.append(tableName+";");
						sb.append(userTableName+";");
						// Example: fields "a;b" becomes "a;b;", so the written line is
						// "t;u;a;b;host;db;dbuser;pw" followed by a newline. Fields that already
						// end in ";" get no second separator.
						if (!fields.endsWith(";"))
							fields=fields+";";
						sb.append(fields);
						
						sb.append(databaseAddress+";");
						sb.append(databaseName+";");
						sb.append(databaseUsername+";");
						sb.append(databasePassword+"\n");
						
						
						
						//write the file
						try{
							System.out.println("RUserService->WRITING FILE TO "+pathToFile);
							// Passing false opens the file for overwrite, so each request replaces
							// the earlier line instead of appending to it. Try-with-resources
							// closes the writer before "FILE OK" is logged.
							try (FileWriter fw = new FileWriter(new File(pathToFile),false)) {
								fw.write(sb.toString());
							}
							System.out.println("RUserService->FILE OK ");
						}catch(Exception e){
							e.printStackTrace();
							System.out.println("RUserService->ERROR IN WRITING FILE! "+e.getLocalizedMessage());
							directoryOK = false;
						}
					}
					else{
						System.out.println("RUserService->Directory  "+pathToUser+" was NOT created");
					}
					if (directoryOK)
						writeStream(OK,response.getOutputStream());
					else
						writeStream(KO,response.getOutputStream());
						
				}
				else{
					System.out.println("RUserService->ERROR: INCOMPLETE INFORMATION");
					writeStream(KO,response.getOutputStream());
				}
				
	}
	
	/**
	 * Encodes the reply as UTF-8 and flushes it so the text reaches the response. Write failures
	 * are only logged, so the client may then receive an empty body.
	 */
	private static void writeStream(String string, OutputStream out) {
		try{
			OutputStreamWriter writer = new OutputStreamWriter(out,"UTF-8");
			writer.write(string);
			writer.flush();
		}
		catch(Exception e){
			System.out.println("RUserService->Could not write output");
		}
	}

}
