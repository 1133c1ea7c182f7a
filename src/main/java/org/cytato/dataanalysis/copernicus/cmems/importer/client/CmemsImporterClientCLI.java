/*
 * Runs a command-line tool whose first argument picks an action (search, product, list-jobs,
 * schedule-job, unschedule-job, job-status), and parses the remaining arguments against that
 * action's own Options set, built once in the static initializer. The search and product handlers
 * turn parsed options into queries for CmemsClient and MotuClient and print the results. The
 * schedule, unschedule and list handlers delegate to CmemsImporterClient. The printProduct and
 * format helpers render every result as right-aligned "key: value" text blocks.
 */
package org.cytato.dataanalysis.copernicus.cmems.importer.client;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.cytato.dataanalysis.copernicus.cmems.client.CmemsClient;
import org.cytato.dataanalysis.copernicus.cmems.client.SearchOptions;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ChunkTimespan;
import org.cytato.dataanalysis.copernicus.cmems.importer.api.ImportOptions;
import org.cytato.dataanalysis.copernicus.cmems.model.CmemsProduct;
import org.cytato.dataanalysis.copernicus.motu.client.DownloadRequest;
import org.cytato.dataanalysis.copernicus.motu.client.MotuClient;
import org.cytato.dataanalysis.copernicus.motu.model.Axis;
import org.cytato.dataanalysis.copernicus.motu.model.ProductMetadataInfo;
import org.cytato.dataanalysis.copernicus.motu.model.Variable;
import org.cytato.dataanalysis.datasetimporter.util.TimeUtil;

public class CmemsImporterClientCLI {

	/**
	 * Each Options set is filled once in the static block below. Some Option instances (help,
	 * variable, dataset, product, motu-server) are added to several sets, so editing one changes
	 * every action that uses it.
	 */
	private static Options searchOptions;
	private static Options productOptions;

	private static Options scheduleOptions;
	private static Options unscheduleOptions;

	private static Options listOptions;

	static {
		Option help = new Option("h", "help", false, "print this message");
		// hasArgs lets -k take several values; for example "-k salinity -k mediterranean" gives
		// search two matched keys through getOptionValues.
		Option containsKey = Option.builder("k").longOpt("key").hasArgs().desc("a key to appear in the dataset metadata").build();
		Option doesNotContainKey = Option.builder("K").longOpt("nokey").hasArgs().desc("a key to not appear in the dataset metadata").build();
		Option regdomain = Option.builder("r").longOpt("regional-domain").hasArg().desc("regional domain").build();
		Option ignoreCase = Option.builder("i").longOpt("ignore-case").hasArg(false).desc("ignore case").build();
		Option count = Option.builder("c").longOpt("count-matches").hasArg(false).desc("count the matching datasets").build();
		Option variable = Option.builder("v").hasArg().longOpt("variable").desc("variable").build();
		Option from = Option.builder("f").hasArg().longOpt("from").desc("from").build();
		Option to = Option.builder("t").hasArg().longOpt("to").desc("to").build();
		Option wholeTimeRange = Option.builder("w").hasArg(false).longOpt("whole-time-range").desc("if set the search results will only show products containing the whole selected time range").build();

		// SEARCH 
		searchOptions = new Options();
		searchOptions.addOption(containsKey);
		searchOptions.addOption(doesNotContainKey);
		searchOptions.addOption(ignoreCase);
		searchOptions.addOption(count);
		searchOptions.addOption(regdomain);
		searchOptions.addOption(variable);
		searchOptions.addOption(from);
		searchOptions.addOption(to);
		searchOptions.addOption(wholeTimeRange);
		searchOptions.addOption(help);

		// These three allow several values, but the handlers read them with getOptionValue, which
		// returns only the first.
		Option datasetName = Option.builder("d").hasArgs().desc("The name of the dataset").longOpt("dataset").build();
		Option productName = Option.builder("p").hasArgs().desc("The name of the product").longOpt("product").build();
		Option motuServer = Option.builder("m").hasArgs().desc("The endpoint of the motu server").longOpt("motu-server").build();

		// PRODUCT
		productOptions = new Options();
		productOptions.addOption(help);
		productOptions.addOption(datasetName);
		productOptions.addOption(productName);
		productOptions.addOption(motuServer);
		
		// Short letters are reused across actions (c and f mean different things in search and
		// schedule). This only works because each action parses with its own Options instance.
		Option check = Option.builder("c").longOpt("check").hasArg(false).desc("Get most relevant info before scheduling a job, without actually submitting it").build();
		
		// These options have only a long name, so schedule checks them by that name, e.g.
		// hasOption("tlo").
		Option tlo = Option.builder().longOpt("tlo").hasArg().desc("Low time").build();
		Option thi = Option.builder().longOpt("thi").hasArg().desc("High time").build();
		Option xlo = Option.builder().longOpt("xlo").hasArg().desc("Low longitude").build();
		Option xhi = Option.builder().longOpt("xhi").hasArg().desc("High longitude").build();
		Option ylo = Option.builder().longOpt("ylo").hasArg().desc("Low latitude").build();
		Option yhi = Option.builder().longOpt("yhi").hasArg().desc("High latitude").build();
		
		Option frequency = Option.builder("f").hasArg().longOpt("import-frequency").build();
		Option back = Option.builder("b").hasArg().longOpt("back-time").build();
		Option chunkSpan = Option.builder("s").hasArg().longOpt("chunk-span").build();
		Option postProcess = Option.builder().longOpt("post-process").hasArg().build();
		
		
		
		// SCHEDULE-JOB
		scheduleOptions = new Options();
		scheduleOptions.addOption(check);
		
		scheduleOptions.addOption(tlo);
		scheduleOptions.addOption(thi);
		scheduleOptions.addOption(xlo);
		scheduleOptions.addOption(xhi);
		scheduleOptions.addOption(ylo);
		scheduleOptions.addOption(yhi);
		
		scheduleOptions.addOption(frequency);
		scheduleOptions.addOption(back);
		scheduleOptions.addOption(chunkSpan);
		scheduleOptions.addOption(postProcess);
		
		scheduleOptions.addOption(datasetName);
		scheduleOptions.addOption(productName);
		scheduleOptions.addOption(motuServer);
		scheduleOptions.addOption(variable);
		
		scheduleOptions.addOption(help);

		
		// UNSCHEDULE-JOB 
		unscheduleOptions = new Options();
		// Needed by unschedule: when it is absent, unschedule throws instead of calling the
		// importer client.
		Option jobId = Option.builder("j").hasArg().longOpt("job-id").build();
		unscheduleOptions.addOption(jobId);
		unscheduleOptions.addOption(help);
		
		// LIST 
		listOptions = new Options();
		listOptions.addOption(help);
		
	}
	
	/**
	 * Prints the unschedule help when -h is given. Otherwise it requires -j and asks
	 * CmemsImporterClient to unschedule that job.
	 */
	private static void unschedule(CommandLine line) throws Exception {
		
		if (line.hasOption("h")) {
			
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("cytato-cmems", unscheduleOptions);
			
		} else {
			
			String jobId = null;
			if (line.hasOption("j")) {
				jobId = line.getOptionValue("j");
			} else {
				// This is a plain Exception, not a commons-cli ParseException, so innerMain does
				// not catch it and it escapes main.
				throw new Exception("missing mandatory jobId");
			}
			CmemsImporterClient client = new CmemsImporterClient();
			client.unscheduleTask(jobId);
			
		}
		
	}
	
	/**
	 * Prints the list help when -h is given; otherwise asks CmemsImporterClient to list the tasks.
	 */
	private static void list(CommandLine line) throws Exception {
		
		if (line.hasOption("h")) {
			
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("cytato-cmems", listOptions);
			
		} else {
			
			CmemsImporterClient client = new CmemsImporterClient();
			client.listTasks();
			
		}
		
	}
	
	/**
	 * Builds an ImportOptions from the schedule options and submits it. Each field is set only
	 * when its option is present; absent ones keep whatever ImportOptions starts with.
	 */
	private static void schedule(CommandLine line) throws Exception {
		
		if (line.hasOption("h")) {
			
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("cytato-cmems", scheduleOptions);
			
		} else {
			
			ImportOptions options = new ImportOptions();
			
			// Time bounds go through TimeUtil.toCalendar, so their accepted text format is the one
			// TimeUtil parses, the same as search's --from and --to.
			if (line.hasOption("tlo")) {
				options.settLo(TimeUtil.toCalendar(line.getOptionValue("tlo")));
			}
			
			if (line.hasOption("thi")) {
				options.settHi(TimeUtil.toCalendar(line.getOptionValue("thi")));
			}
			
			if (line.hasOption("xlo")) {
				// A non-numeric value throws NumberFormatException, which is not caught here or in
				// innerMain.
				options.setxLo(Double.parseDouble(line.getOptionValue("xlo")));
			}
			
			if (line.hasOption("xhi")) {
				options.setxHi(Double.parseDouble(line.getOptionValue("xhi")));
			}
			
			if (line.hasOption("ylo")) {
				options.setyLo(Double.parseDouble(line.getOptionValue("ylo")));
			}
			
			if (line.hasOption("yhi")) {
				options.setyHi(Double.parseDouble(line.getOptionValue("yhi")));
			}
			
			
			
			if (line.hasOption("m")) {
				options.setMotu(line.getOptionValue("m"));
			}

			if (line.hasOption("p")) {
				options.setProduct(line.getOptionValue("p"));
			}
			
			if( line.hasOption("d") ) {
				options.setDataset(line.getOptionValue("d"));
			}
			
			if( line.hasOption("f") ) {
				// Here -f means import-frequency, and its text is passed on unparsed as the import
				// schedule.
				options.setImportSchedule(line.getOptionValue("f"));
			}
			
			if( line.hasOption("b") ) {
				// The back time must be an integer; for example "-b 3" sets 3.
				options.setBackTime(Integer.parseInt(line.getOptionValue("b")));
			}
			
			if(line.hasOption("s")) {
				String option = line.getOptionValue("s");
				// Only the exact lowercase words year, month and day are matched; any other value,
				// e.g. "Month", leaves the chunk span unset.
				if("year".equals(option)) {
					options.setChunkSpan(ChunkTimespan.YEAR);
				} else if("month".equals(option)) {
					options.setChunkSpan(ChunkTimespan.MONTH);
				} else if("day".equals(option)) {
					options.setChunkSpan(ChunkTimespan.DAY);
				}
			}

			if (line.hasOption("v")) {
				for (String v : line.getOptionValues("v")) {
					options.addVariable(v);
				}
			}
			
			

			CmemsImporterClient client = new CmemsImporterClient();
			// In scheduleOptions, -c is --check, so true asks the client to report the job details
			// rather than submit the job.
			client.scheduleJob(options, line.hasOption("c"));
			
			
			
		}
		
	}
	
	/**
	 * Describes one dataset through a Motu server. When the server or product name is missing, it
	 * first searches CMEMS for exactly one product to supply them, then prints the product block
	 * (if found that way) and the dataset metadata block.
	 */
	private static void product(CommandLine line) throws Exception {

		if (line.hasOption("h")) {
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("cytato-cmems", productOptions);
		} else {
			
			CmemsProduct p = null;
			
			String dataset = line.getOptionValue("d");
			String product = line.getOptionValue("p");
			String motuServer = line.getOptionValue("m");

			// Example: "product -d sv03-med-ingv-cur-rean-d" has no -p and no -m, so the dataset
			// name alone becomes the search key. The single match then provides the Motu server
			// and the external short name.
			if(motuServer==null || product==null) {
				SearchOptions so = new SearchOptions();
				so.addMatchedKey(dataset);
				// The product name is added as a second key only when one was given and is not
				// empty, to narrow the search.
				if(product!=null && !product.isEmpty()) 
					so.addMatchedKey(product);
				Collection<CmemsProduct> products = new CmemsClient().searchProducts(so);
				if(products.size()==1) {
					p = products.iterator().next();
					if(motuServer==null) motuServer = p.getMotuServer();
					if(product==null) product = p.getExternalShortname();
				}else {
					// The process stops here, so after this block p is non-null whenever the
					// search branch ran.
					System.err.println("found zero or more than one product... please refine your search");
					System.exit(1);
				}

			}

			DownloadRequest request = new DownloadRequest();
			// The service name gets a "-TDS" suffix; for example, product
			// MEDSEA_REANALYSIS_PHYS_006_004 gives service MEDSEA_REANALYSIS_PHYS_006_004-TDS.
			request.setService(product+"-TDS");
			request.setProduct(dataset);
			
			MotuClient mc = new MotuClient(motuServer);
			// Motu credentials come from the environment variables CMEMS_USERNAME and
			// CMEMS_PASSWORD.
			mc.setUsername(System.getenv().get("CMEMS_USERNAME"));
			mc.setPassword(System.getenv().get("CMEMS_PASSWORD"));
			
			ProductMetadataInfo pmi = null;
			try {
				pmi = mc.describeProduct(request);
			} catch (Exception e) {
				// The first failure is only printed, and the request is retried with the bare
				// product name as service. A second failure propagates out of product.
				e.printStackTrace();
				request.setService(product);
				pmi = mc.describeProduct(request);
			}
			
			// product info is only known when it was looked up through a search
			if (p != null) {
				System.out.println("--- Product info --------------------------------------------------");
				System.out.print( printProduct(p, 1) );
			}
			System.out.println("--- Dataset info --------------------------------------------------");
			System.out.print( printProduct(pmi, 1) );
			
		}
	}

	/**
	 * Builds SearchOptions from the search options, runs the search, and prints either the match
	 * count or each product block. Here -c means count-matches and -f means from.
	 */
	private static void search(CommandLine line) throws Exception {
		if (line.hasOption("h")) {

			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("cytato-cmems", searchOptions);

		} else {

			SearchOptions options = new SearchOptions();

			if (line.hasOption("i")) {
				options.setIgnoreCase(true);
			}

			if (line.hasOption("k")) {
				for (String k : line.getOptionValues("k")) {
					options.addMatchedKey(k);
				}			
			}
			
			if (line.hasOption("K")) {
				for (String k : line.getOptionValues("K")) {
					options.addUnMatchedKey(k);
				}			
			}
			
			if (line.hasOption("r")) {
				for (String r : line.getOptionValues("r")) {
					options.addRegionalDomain(r);
				}
			}
			
			if (line.hasOption("v")) {
				for (String v : line.getOptionValues("v")) {
					options.addVariable(v);
				}
			}
			
			if (line.hasOption("f")) {
				options.setFrom(TimeUtil.toCalendar(line.getOptionValue("f")));
			}

			if (line.hasOption("t")) {
				options.setTo(TimeUtil.toCalendar(line.getOptionValue("t")));
			}
			
			if (line.hasOption("w")) {
				options.setWholeTimeRange(true);
			}
			
			// The search runs before the -c check, so counting still fetches the full results.
			Collection<CmemsProduct> products = new CmemsClient().searchProducts(options);
			if (line.hasOption("c")) {
				System.out.println(products.size());
				return;
			}
			
			// Results are numbered from 1 in the separator lines.
			int i = 1;
			for (CmemsProduct p : products) {
				System.out.println("--- " + i + " ---------------------------------");
				System.out.print( printProduct(p, 2) );
				i++;
			}
		}
	}

	/**
	 * Renders Motu dataset metadata. Every row goes through the format helpers, so blank values
	 * show as "---", and variable and axis lists print one entry per line.
	 */
	private static String printProduct(ProductMetadataInfo dataset, int verbosity) {
		
		StringBuffer out = new StringBuffer();
		
		out.append(format("Id", dataset.getId()));
		out.append(format("Name", dataset.getTitle()));
		
		Collection<String> vars = new Vector<>();
		for(Variable v : dataset.getVariables()) {
			// Each variable is written as "name: description, standardName (units)".
			String s = v.getName() + ": " + v.getDescription() + ", " + v.getStandardName() + " (" + v.getUnits() + ")";
			vars.add(s);
		}
		out.append(format("Variables", vars.toArray(new String[vars.size()]), true));
		
		// The time resolution is printed with an "hours" unit appended to whatever value the
		// metadata holds.
		out.append(format("Time resolution", dataset.getTimeResolution() + " hours"));
		String tc = String.format("from %s to %s (%s steps)", 
				TimeUtil.toString(dataset.getFirstAvailableTimeCode()),
				TimeUtil.toString(dataset.getLastAvailableTimeCode()),
				dataset.getAvailableTimeCodes().size());
		out.append(format("Time coverage", tc) );
		
		// %f requires the depth getters to return a floating-point or BigDecimal value; any other
		// type makes String.format throw.
		String dpt = String.format("from %f to %f (%s levels)", 
				dataset.getFirstAvailableDepth(),
				dataset.getLastAvailableDepth(),
				dataset.getAvailableDepths().size() );
		out.append(format("Depths", dpt) );
		
		
		Collection<String> axes = new Vector<>();
		for(Axis a : dataset.getDataGeospatialCoverage()) {
			String s = String.format("%s (%s) - from %s to %s", a.getName(), a.getUnits(), a.getLower(), a.getUpper());
			axes.add(s);
		}
		out.append(format("Axes", axes.toArray(new String[axes.size()]), true));
		
		return out.toString();	}
	
	/**
	 * Renders a CMEMS product record. Most rows use fmt directly, so a null value prints as
	 * "null"; only data assimilation and the subsetter server go through format(), which shows
	 * "---".
	 */
	private static String printProduct(CmemsProduct product, int verbosity) {
		StringBuffer out = new StringBuffer();
		String fmt = "%20s: %s\n";
		
		out.append(String.format(fmt, "Id", product.getId()));
		out.append(String.format(fmt, "Name", product.getExternalShortname()));
		
		// Coverage is printed as the corners [west, north] to [east, south].
		String topLeft = "["+product.getWest()+", "+product.getNorth()+"]";
		String bottomRight = "["+product.getEast()+", "+product.getSouth()+"]";
		out.append(String.format(fmt, "Geograph. coverage", topLeft + " to " + bottomRight));
		out.append(String.format(fmt, "Area", product.getGeographicalArea()));
		
		out.append(String.format(fmt, "Observation/models", product.getMissionType()));
		out.append(String.format(fmt, "Product type", String.join(", ", product.getTemporalScale())));
		out.append(String.format(fmt, "Processing lev", product.getProcessingLevel()));
		out.append(format("Data assimilation", product.getModelAssimilation()));

		out.append(String.format(fmt, "Spatial resolution", product.getSpatialResolutionColumn()+" "+product.getSpatialResolutionColumnUnit() + " x " + product.getSpatialResolutionRow()+" "+product.getSpatialResolutionRowUnit() ));
		String vc = String.format("from %s to %s (%s levels)", 
				product.getVerticalMin(),
				product.getVerticalMax(),
				product.getVerticalLevels());
		out.append(String.format(fmt, "Vertical coverage", vc));

		out.append(String.format(fmt, "Coord. Ref. Sys", product.getCoordRefSys()));
		out.append(String.format(fmt, "Feature Type", product.getFeatureType()));
		
		// Both ends default to empty text, so a date that fails to parse leaves a blank side after
		// its stack trace. A null end is shown as "present".
		String from = "";
		String to = "";
		try {
			from = TimeUtil.toString(product.getTemporalBegin());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			if(product.getTemporalEnd()==null)
				to = "present";
			else 
				to = TimeUtil.toString(product.getTemporalEnd());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String tc = String.format("from %s to %s", from, to);
		out.append(String.format(fmt, "Temporal coverage", tc));
		out.append(String.format(fmt, "Temporal resolution", product.getTemporalResolution()));
		
		out.append(String.format(fmt, "Update frequency", product.getUpdateFrequency()));
		out.append(String.format(fmt, "Production unit", product.getProductionUnit()));
		
		// search passes verbosity 2 and product passes 1, so only search output includes the Motu
		// server line.
		if (verbosity > 1)
			out.append(format("Subsetter server", product.getMotuServer()));
		out.append(String.format(fmt, "Description", product.getShortDescription()));
		out.append(String.format(fmt, "Keywords", product.getAllKeywords()));
		
		return out.toString();
	}
	
	/**
	 * Joins several values under one key. The key is right-aligned in 20 columns and followed by
	 * ": ", so continuation lines start after ",\n" and 22 spaces to line up with the first value;
	 * for example {"a","b"} yields "a," on the key line and "b" beneath it. An empty array prints
	 * "---".
	 */
	private static String format(String key, String[] values, boolean multiline) {
		String fmt = "%20s: %s\n";
		if(values.length==0) 
			return String.format(fmt, key, "---");
		String js = String.format(",\n%22s", "");
		return String.format(fmt, key, String.join(js, values));
	}
	
	/**
	 * A null or whitespace-only value prints "---"; any other value is trimmed first.
	 */
	private static String format(String key, String value) {
		String fmt = "%20s: %s\n";
		if(value==null || value.trim().isEmpty())
			return String.format(fmt, key, "---");
		else 
			return String.format(fmt, key, value.trim());
	}
	
	/**
	 * Splits off the action word and parses the rest with that action's Options. Only commons-cli
	 * parse errors are reported here; other exceptions from the handlers propagate.
	 */
	private static void innerMain(String[] args) throws Exception {
		String action = null;
		if (args.length > 0) {
			action = args[0];
			// The action is removed so that parsing starts at the first flag; for example
			// ["search","-k","x"] becomes ["-k","x"].
			args = Arrays.copyOfRange(args, 1, args.length);
		} else {
			System.err.println("no action specified");
			System.exit(1);
		}
		System.out.println("action is " + action);

		CommandLineParser parser = null;
		try {
			parser = new DefaultParser();
			switch (action) {
			case "search":
				search(parser.parse(searchOptions, args));
				break;
			case "product": 
				product(parser.parse(productOptions, args));
				break;
			case "list-jobs":
				list(parser.parse(listOptions, args));
				break;
			case "schedule-job":
				schedule(parser.parse(scheduleOptions, args));
				break;
			case "unschedule-job":
				unschedule(parser.parse(unscheduleOptions, args));
				break;
			case "job-status":
				break;
			default:
				// An unknown action is reported through the same message path as a parse error,
				// and the process exits with status 1.
				throw new org.apache.commons.cli.ParseException("Unrecognized action: " + action);
			}
		} catch (org.apache.commons.cli.ParseException exp) {
			// The exception type is written fully qualified because java.text.ParseException is
			// imported for the date formatting in printProduct.
			System.err.println("Parsing failed.  Reason: " + exp.getMessage());
			System.exit(1);
		}
	}

	public static void main(String[] args) throws Exception {
		String exampleArgs = "search -k GLOBAL_ANALYSIS_FORECAST_PHY_001_024";
		exampleArgs = "search -k salinity -k mediterranean -i";
		exampleArgs = "search -r black -i";
		exampleArgs = "search -v velocity -i";
		exampleArgs = "search -k MEDSEA_REANALYSIS_PHYS_006_004";
		exampleArgs = "search -r mediterranean -v temperature --from 2010-01-01 --to 2017-12-31 --whole-time-range --ignore-case";
		exampleArgs = "product -m http://cmems-med-mfc.eu/motu-web/Motu -d sv03-med-ingv-cur-rean-d -p MEDSEA_REANALYSIS_PHYS_006_004";
		exampleArgs = "product -d sv03-med-ingv-cur-rean-d -p MEDSEA_REANALYSIS_PHYS_006_004";
		exampleArgs = "product -d sv03-med-ingv-cur-rean-d";
		exampleArgs = "product -d bs-ulg-bio-an-fc-d";
		exampleArgs = "product -d bs-ulg-nut-an-fc-d";
		exampleArgs = "product -d CORIOLIS-GLOBAL-CORA03.2-OBS_FULL_TIME_SERIE";
		exampleArgs = "product -d KNMI-GLO-WIND_L3-REP-OBS_QUIKSCAT_SEAWINDS_25_ASC";
		exampleArgs = "product -d KNMI-GLO-WIND_L3-REP-OBS_ERS-1_SCAT_25_DES";
		exampleArgs = "unschedule-job -j 293847-2349s7df-asdf-234";
		// Passes the real arguments unchanged; an exception that escapes innerMain ends the JVM
		// with a stack trace.
		innerMain(args);
	}


}
