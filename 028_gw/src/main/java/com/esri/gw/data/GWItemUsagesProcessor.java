/*
 * Builds item usage report rows from per-day CSV files held in an object store.
 * downloadAsmCsvReportData reads the time range, aggregate and period from the query builder. It
 * fills the column list and a column-to-days map, then lists the stored keys for every day to find
 * the highest partition index. It returns a partition-by-column grid of existing file paths.
 * downloadPartitionData takes one row of that grid, sums each column's CSV values per item, and
 * buildRows lays them out with titles fetched through search; columns, key and filePrefix are
 * written by the first call and read by the later steps, so it must run first on the same
 * instance.
 */
package com.esri.gw.data;

import com.esri.gw.GWException;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.content.objectstore.ObjectNotFoundException;
import com.esri.gw.content.objectstore.ObjectStoreException;
import com.esri.gw.report.GWReportDescriptor;
import com.esri.gw.report.GWReportQueryBuilder;
import com.esri.gw.report.GWReportSubType;
import com.esri.gw.search.GWSearch;
import com.esri.gw.search.GWSearchParams;
import com.esri.gw.search.GWSearchResult;
import com.esri.gw.search.GWSearchResults;
import com.esri.gw.util.GWUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.support.PagedListHolder;

/**
 * Each instance carries the state of one report run. The two constructors pick different string
 * table entries for five of the six final string fields, and the no-arg one leaves every
 * collaborator null until the setters are called.
 */
public class GWItemUsagesProcessor {

	private GWReportQueryBuilder queryBuilder;
	private GWReportDescriptor reportDescriptor;
	private GWAccount account;
	private IObjectStore asmObjectStore;
	private boolean totalColReq;
	/**
	 * Replaced in downloadAsmCsvReportData by the query builder's key plus a suffix; buildFilePath
	 * starts every path with it, so it must be set before any path is built.
	 */
	private String key;				//key from the query builder

	/**
	 * Rebuilt on each downloadAsmCsvReportData call: the default columns first, then one name per
	 * aggregate in the same order as the column-to-days map, then the total column when
	 * totalColReq is set. buildRows walks it to lay out each row.
	 */
	private List<String> columns;	//list of columns to be created

	/**
	 * Read only by fetchItemTitles; if it is null, the failure is caught and logged there, the
	 * title map comes back empty and every item gets the label used for missing titles.
	 */
	private GWSearch search;	//instance of service object required to call the search api

	/**
	 * Appended with the column suffix to name the total column when totalColReq is set.
	 */
	private final String totalLabel = decodeString(-8835, 2995);

	/**
	 * defaultColumnA and defaultColumnB are the two names that addDefaultColumns puts, in that
	 * order, ahead of every date column.
	 */
	private final String defaultColumnA = decodeString(-8886, -9845);

	private final String defaultColumnB = decodeString(-8852, -12776);

	/**
	 * Used as the blank cell value, the starting text of built strings and the separator in joins
	 * and splits.
	 */
	private final String emptyValue = "";

	/**
	 * parsePartitionIndex reads the partitionIndexWidth characters that sit directly before the
	 * first occurrence of this marker in a file name.
	 */
	private final String partitionMarker = decodeString(-8878, -3130);

	/**
	 * Three characters before the marker are parsed, so a name holding 012 there yields partition
	 * 12.
	 */
	private final int partitionIndexWidth = 3;

	private final String columnPrefixA;

	private final String csvKeyColumn;

	private final String csvValueColumn;

	private final String prefixDefault;

	private final String suffixDefault;

	private final String fallbackLabel;

	/**
	 * Set only when the descriptor's subtype is ITEM_USAGES; while either marker is null,
	 * downloadAsmCsvReportData throws GWException naming the subtype.
	 */
	private String usageMarkerStart = null;

	private String usageMarkerEnd = null;

	/**
	 * Both usage markers joined by emptyValue; partitionPath starts every partition file name with
	 * it, and parsePartitionIndex returns -1 while it is null.
	 */
	private String filePrefix = null;

    //List of columns before the date partition columns
	private List<String> defaultColumns = Arrays.asList(defaultColumnA, defaultColumnB);

	private static final Log LOG;

	// Packed string table, unpacked once and decoded lazily by decodeString
	private static final String[] ENCODED_STRINGS;
	/**
	 * Parallel to ENCODED_STRINGS with 66 slots; a slot stays null until decodeString first
	 * decodes that index, after which the interned result is reused.
	 */
	private static final String[] DECODED_STRINGS;

	/**
	 * 256 entries indexed by the low byte of an entry's first encoded character; decodeString
	 * subtracts the value found from both starting key bytes, modulo 256.
	 */
	private static final int[] SEED_TABLE = {
			182, 98, 120, 92, 169, 38, 85, 61, 75, 172, 148, 4, 112, 136, 212, 157,
			125, 60, 40, 32, 6, 34, 244, 119, 88, 183, 9, 33, 111, 163, 238, 116,
			82, 114, 236, 203, 179, 205, 225, 97, 91, 135, 247, 240, 113, 103, 162, 1,
			151, 144, 81, 167, 200, 2, 248, 134, 253, 59, 221, 164, 28, 78, 137, 118,
			196, 48, 84, 206, 138, 70, 22, 51, 251, 150, 25, 152, 156, 35, 185, 207,
			21, 160, 222, 44, 189, 241, 130, 211, 10, 250, 24, 191, 140, 192, 146, 72,
			228, 90, 132, 216, 123, 50, 220, 105, 142, 171, 79, 139, 45, 77, 147, 107,
			242, 231, 93, 232, 204, 42, 210, 255, 239, 14, 29, 175, 159, 168, 41, 117,
			234, 27, 26, 213, 8, 115, 47, 184, 66, 208, 176, 104, 187, 198, 149, 252,
			201, 197, 218, 73, 76, 20, 16, 174, 170, 12, 209, 83, 235, 96, 173, 30,
			195, 145, 62, 100, 188, 53, 193, 13, 233, 94, 141, 18, 101, 3, 230, 57,
			161, 102, 131, 54, 165, 67, 124, 106, 249, 122, 129, 0, 194, 186, 224, 15,
			133, 89, 17, 58, 158, 11, 65, 153, 56, 108, 110, 63, 23, 143, 43, 80,
			127, 55, 121, 5, 52, 36, 74, 214, 31, 19, 245, 71, 190, 215, 254, 227,
			69, 181, 217, 95, 126, 68, 7, 202, 87, 243, 166, 237, 199, 180, 39, 229,
			178, 177, 49, 155, 64, 223, 109, 37, 86, 46, 128, 226, 99, 246, 219, 154
	};

	static {
		// The second unpackStrings call starts writing at the count returned by the first, so both
		// packed sources fill one contiguous 66-slot array. This block finishes before any
		// decodeString call, because instance field initialisers and constructors run only after
		// class initialisation.
		String[] strings = new String[66];
		int count = unpackStrings("", 14, 101, strings, 0);
		unpackStrings("", 19, 48, strings, count);
		ENCODED_STRINGS = strings;
		DECODED_STRINGS = new String[66];
		LOG = LogFactory.getLog(GWItemUsagesProcessor.class);
	}

	/**
	 * Stores the collaborators as given; columns, key and the marker fields stay unset until
	 * downloadAsmCsvReportData runs.
	 */
	public GWItemUsagesProcessor(GWReportQueryBuilder queryBuilder,
			GWReportDescriptor rDescriptor, GWAccount account, IObjectStore asmObjectStore,
			boolean totalColReq, GWSearch search) {
		this.columnPrefixA = decodeString(-8892, -2774);
		this.csvKeyColumn = decodeString(-8890, 10694);
		this.csvValueColumn = decodeString(-8845, -1035);
		this.prefixDefault = decodeString(-8856, 22439);
		this.suffixDefault = decodeString(-8889, -16116);
		this.fallbackLabel = decodeString(-8840, 18429);
		this.queryBuilder = queryBuilder;
		this.reportDescriptor = rDescriptor;
		this.account = account;
		this.asmObjectStore = asmObjectStore;
		this.totalColReq = totalColReq;
		this.search = search;
	}

	/**
	 * Uses the query parameters and the generated aggregated list of the
	 * files to download the post aggregate files for the given range.
	 * It also composes 2D array (Array of arrays of downloaded file object, 
	 * with items along partition)
	 *
	 * @throws ObjectStoreException
	 * @throws IOException
	 * @throws ObjectNotFoundException
	 */
	public PartitionAggrFiles[][] downloadAsmCsvReportData() throws ObjectStoreException, IOException, ObjectNotFoundException {
		// Steps run in a fixed order: set the markers and file prefix, build the column
		// partitions, list the stored files per day, then compose the grid. filePrefix and key
		// must be set before fillFileMap, because buildFilePath and parsePartitionIndex read them.
		GWItemUsagesProcessor.LOG.debug(decodeString(-8883, 11686));
		long startTime = this.queryBuilder.getStartTime();
		long endTime = this.queryBuilder.getEndTime();
		GWItemUsages.TimeAggregate timeAggregate = this.queryBuilder.getTimeAggregate();
		PeriodType periodType = this.queryBuilder.getPeriodType();
		String key = this.queryBuilder.getKey();
		// Only this subtype supplies markers, so on a fresh instance any other subtype reaches the
		// GWException below.
		if (this.reportDescriptor.getSubtype() == GWReportSubType.ITEM_USAGES){
			this.usageMarkerStart = decodeString(-8885, 25638);
			this.usageMarkerEnd = decodeString(-8861, -18533);
		}
		if (this.usageMarkerStart == null || this.usageMarkerEnd == null){
			String reportSubType = this.reportDescriptor.getSubtype().toString();
			throw new GWException (decodeString(-8876, 20433) + reportSubType);
		}
		// filePrefix comes from both markers; this.key, not the local key, is what buildFilePath
		// reads for the start of every path.
		String tmpUsageMarkers = this.usageMarkerStart + emptyValue + this.usageMarkerEnd;
		String suffix = key.endsWith(emptyValue) ? emptyValue : emptyValue;
		this.filePrefix = tmpUsageMarkers;
		this.key = key + suffix;
		GWItemUsagesProcessor.LOG.info(decodeString(-8859, -24313) + joinWithSpace(
				Long.toString(startTime),
				Long.toString(endTime),
				timeAggregate.toString(),
				periodType.toString(),
				this.key));

		//find dates for which time aggregate csv files are to be downloaded.
		TreeSet<LocalDate> datesRange = datesBetween(startTime, endTime);
		// datesRange is empty when the end time falls on an earlier UTC day than the start time,
		// and iterator().next() then throws NoSuchElementException before any file work.
		GWItemUsagesProcessor.LOG.info(
				decodeString(-8851, -14869) + datesRange.size() + decodeString(-8896, 3202) + 
				datesRange.iterator().next());

		/**
		 * Composes the following lists based on query parameters
		 *  daysPerAggr: String: agg X Arraylist(days in this agg)
		 *  columns: for report column headings
		 *  allFilesPerDay: Days X Arraylist files existing(all partitions)
		 */
		LinkedHashMap<String, List<LocalDate>> daysPerAggr = new LinkedHashMap<String, List<LocalDate>>();
		// A fresh list per call, so a second download on the same instance replaces the earlier
		// columns instead of appending to them.
		columns = new ArrayList<String>();
		TreeMap<String, List<String>> allFilesPerDay = new TreeMap<String, List<String>>();
		// Fills columns and daysPerAggr together; the string passed as prefix is appended to every
		// date column name and to the total column.
		addDatePartitions(startTime, endTime, timeAggregate, periodType, decodeString(-8841, -11289), daysPerAggr);
		if (GWItemUsagesProcessor.LOG.isDebugEnabled()){
			GWItemUsagesProcessor.LOG.debug(decodeString(-8844, 11672) + columns.toString());
		}
		//this will fill allFilesPerDay and also fetch highest partition index among all files
		int maxPartitionNumb = fillFileMap(datesRange, allFilesPerDay);
		// maxPartitionNumb is at least 0, so the composed grid has at least one partition row even
		// when no day had files.
		GWItemUsagesProcessor.LOG.debug(decodeString(-8895, -19870) + maxPartitionNumb);

		// get partition wise-aggregated file paths on disk.
		return composePartitionAggrFiles(allFilesPerDay, daysPerAggr, maxPartitionNumb);
	}

	/**
	 * Leaves queryBuilder, reportDescriptor, account, asmObjectStore and search null;
	 * downloadAsmCsvReportData and the path builders need them set through the setters first.
	 */
	public GWItemUsagesProcessor() {
		this.columnPrefixA = decodeString(-8841, -11289);
		this.csvKeyColumn = decodeString(-8867, -3633);
		this.csvValueColumn = decodeString(-8834, 10955);
		this.prefixDefault = decodeString(-8885, 25638);
		this.suffixDefault = decodeString(-8861, -18533);
		this.fallbackLabel = decodeString(-8840, 18429);
	}

	/**
	 * Converts both epoch-second times to UTC dates and fills columns and daysPerAggr for each
	 * supported pairing: WEEKLY with DAY, MONTHLY with WEEK or DAY, QUARTERLY and YEARLY with
	 * MONTH or WEEK. Any other pairing leaves only the default columns and an empty map, so the
	 * grid then has no columns. Each map value lists the days whose files are merged into that
	 * column.
	 */
	private void addDatePartitions(long startTime, long endTime, GWItemUsages.TimeAggregate timeAggregate,
			PeriodType periodType, String prefix, Map<String, List<LocalDate>> daysPerAggr) {
		LocalDate startDate = LocalDate.ofInstant(Instant.ofEpochSecond(startTime), ZoneOffset.UTC);
		LocalDate endDate = LocalDate.ofInstant(Instant.ofEpochSecond(endTime), ZoneOffset.UTC);
		try{
			addDefaultColumns(columns);
			if (periodType.equals(PeriodType.WEEKLY)){
				if (timeAggregate.equals(GWItemUsages.TimeAggregate.DAY)){
					LocalDate currDate = startDate;

					// isBefore(endDate + 1 day) makes the end date inclusive; a start and end on
					// the same day give one column.
					while (currDate.isBefore(endDate.plusDays(1))){
						// The column is named by the weekday enum name, e.g. MONDAY followed by
						// prefix, and mapped to a single-day list.
						String column = currDate.getDayOfWeek().name() + prefix;
						columns.add(column);
						daysPerAggr.put(column, Arrays.asList(currDate));
						if (GWItemUsagesProcessor.LOG.isDebugEnabled()){
							GWItemUsagesProcessor.LOG.debug(decodeString(-8854, -6351) + 
									joinWithSpace());
						}
						currDate = currDate.plusDays(1);
					}
					// The total column has no entry in daysPerAggr; buildRows fills it from the
					// row's values instead of from files.
					if (totalColReq){
						columns.add(totalLabel + prefix);
					}
				}
			}
			else if (periodType.equals(PeriodType.MONTHLY)){
				if (timeAggregate.equals(GWItemUsages.TimeAggregate.WEEK)){
					// Weeks start on Sunday in every period that aggregates by week.
					addWeekPartitions(startDate, endDate, totalColReq, columns, daysPerAggr, DayOfWeek.SUNDAY, prefix);
				}
				else if (timeAggregate.equals(GWItemUsages.TimeAggregate.DAY)){
					LocalDate currDate = startDate;
					while (currDate.isBefore(endDate.plusDays(1))){
						// One column per calendar day in the range, named by the date formatted
						// with a pattern from the string table.
						String column = currDate.format(DateTimeFormatter.ofPattern(decodeString(-8838, -22659))) +  prefix;
						columns.add(column);
						daysPerAggr.put(column, Arrays.asList(currDate));
						if (GWItemUsagesProcessor.LOG.isDebugEnabled()){
							GWItemUsagesProcessor.LOG.debug(decodeString(-8842, 19401) + joinWithSpace());
						}
						currDate = currDate.plusDays(1);
					}
					if (totalColReq){
						columns.add(totalLabel + prefix);
					}
				}
			}
			else if (periodType.equals(PeriodType.QUARTERLY)){
				// Quarters cover three whole months counted from the start date's month, and
				// endDate is not consulted. With start month M the loop runs for M, M+1 and M+2,
				// since the day before each of their month ends lies before the end of M+2. It
				// stops at M+3, whose day before month end falls after the end of M+2.
				YearMonth currMonth = YearMonth.from(startDate);
				YearMonth endMonth = currMonth.plusMonths(2);
				if (timeAggregate.equals(GWItemUsages.TimeAggregate.MONTH)){
					do{
						// Each month column maps to every day of that month via daysOfMonth, so
						// files for all those days are merged into it.
						String column = currMonth.format(DateTimeFormatter.ofPattern(decodeString(-8868, -12273))) + prefix; 
						columns.add(column);
						List<LocalDate> daysOfMonth = daysOfMonth(currMonth);
						daysPerAggr.put(column, daysOfMonth);
						if (GWItemUsagesProcessor.LOG.isDebugEnabled()){
							GWItemUsagesProcessor.LOG.debug(decodeString(-8853, -25411) + joinWithSpace());
						}
						currMonth = currMonth.plusMonths(1);
					} while(currMonth.atEndOfMonth().minusDays(1).isBefore(endMonth.atEndOfMonth()));
					if (totalColReq){
						columns.add(totalLabel + prefix);
					}
				}
				else if (timeAggregate.equals(GWItemUsages.TimeAggregate.WEEK)){
					// Weekly columns in a quarter use startDate and endDate directly, unlike the
					// month branch above.
					addWeekPartitions(startDate, endDate, totalColReq, columns, daysPerAggr, DayOfWeek.SUNDAY, prefix);
				}
			}
			else if (periodType.equals(PeriodType.YEARLY)){
				if (timeAggregate.equals(GWItemUsages.TimeAggregate.MONTH)){
					YearMonth currMonth = YearMonth.from(startDate);
					// A year spans twelve months from the start date's month; the same end test as
					// the quarterly loop stops after M+11.
					YearMonth endMonth = currMonth.plusMonths(11);
					do{
						String column = currMonth.format(DateTimeFormatter.ofPattern(decodeString(-8850, -15376))) + prefix; 
						columns.add(column);
						List<LocalDate> daysOfMonth = daysOfMonth(currMonth);
						daysPerAggr.put(column, daysOfMonth);
						if (GWItemUsagesProcessor.LOG.isDebugEnabled()){
							GWItemUsagesProcessor.LOG.debug(decodeString(-8880, -15686) + joinWithSpace());
						}
						currMonth = currMonth.plusMonths(1);
					} while(currMonth.atEndOfMonth().minusDays(1).isBefore(endMonth.atEndOfMonth()));
					if (totalColReq){
						columns.add(totalLabel + prefix);
					}
				}
				else if (timeAggregate.equals(GWItemUsages.TimeAggregate.WEEK)){
					addWeekPartitions(startDate, endDate, totalColReq, columns, daysPerAggr, DayOfWeek.SUNDAY, prefix);
				}
			}
		}
		catch(GWException e){
			throw e;
		}

	}

	/**
	 * Returns each day of the month from day 1 through lengthOfMonth in order, e.g. 29 entries for
	 * a leap February; a null month gives an empty list.
	 */
	private List<LocalDate> daysOfMonth(YearMonth currMonth) {
		List<LocalDate> daysPerMonth = new ArrayList<LocalDate>(30);

		if (currMonth != null){
			LocalDate currDate = currMonth.atDay(1);
			LocalDate monthEnd = currMonth.atDay(currMonth.lengthOfMonth());
			do {
				daysPerMonth.add(currDate);
				currDate = currDate.plusDays(1);

			} while (currDate.isBefore(monthEnd.plusDays(1)));
		}
		return daysPerMonth;
	}

	/**
	 * Adds week partitions in days based on weeks.
	 * 
	 * @param weekStarter DayOfWeek enum instance of the day from which to calculate the week start
	 * @param prefix other chars (purely postfix)
	 */
	private void addWeekPartitions(LocalDate startDate, LocalDate endDate, boolean totalColReq, 
			List<String> columns, Map<String, List<LocalDate>> daysPerAggr, 
			DayOfWeek weekStarter, String prefix) {
		// Days gather in currWeek until a weekStarter day other than the start date closes the
		// open week as the next numbered column and begins a new list. For a range from a
		// Wednesday through the following Tuesday, week 1 gets Wednesday to Saturday and the
		// trailing block makes week 2 from Sunday to Tuesday. When the range starts on a Sunday,
		// the equality check keeps an empty first week from being emitted. totalColReq and columns
		// here are parameters, though callers pass the fields.
		int weekNumber = 0;
		List<LocalDate> currWeek = new ArrayList<LocalDate>();
		LOG.debug(decodeString(-8846, 18922));
		LocalDate currDate = startDate;
		while(currDate.isBefore(endDate.plusDays(1))){
			try{
				if (currDate.getDayOfWeek().equals(weekStarter) && !startDate.equals(currDate)){
					weekNumber++;
					String column = decodeString(-8875, 30191) + weekNumber + prefix;
					columns.add(column);
					// The map keeps this list object, so a new list is created right after instead
					// of clearing this one.
					daysPerAggr.put(column, currWeek);
					if (GWItemUsagesProcessor.LOG.isDebugEnabled()){
						GWItemUsagesProcessor.LOG.debug(decodeString(-8833, -23229) + joinWithSpace());
					}
					currWeek = new ArrayList<LocalDate>();
				}
			}
			catch(GWException e){
				throw e;
			}
			currWeek.add(currDate);
			currDate = currDate.plusDays(1);
		}
		if (!currWeek.isEmpty()){
			//either dangling days after last weekStarter day or the only days in the range.
			weekNumber++;
			// The trailing week's name uses its own string table entry, followed by the
			// incremented week number and the prefix.
			String column = decodeString(-8848, -11266) + weekNumber + prefix;
			columns.add(column);
			daysPerAggr.put(column, currWeek);
			if (GWItemUsagesProcessor.LOG.isDebugEnabled()){
				GWItemUsagesProcessor.LOG.debug(decodeString(-8872, -16220) + joinWithSpace());
			}
		}
		try{
			if (totalColReq){
				// Added after all week columns, matching the day and month branches.
				columns.add(totalLabel + prefix);
			}
		}
		catch(GWException e){
			throw e;
		}
	}

	/**
	 * Copies defaultColumns in order onto the list; it runs before any date column is added, so
	 * those names sit at indices 0 and 1.
	 */
	private void addDefaultColumns(List<String> columns) {
		for (int i = 0; i < defaultColumns.size();i++){
			columns.add(defaultColumns.get(i));
		}
	}

	/**
	 * Merges one row of the grid from downloadAsmCsvReportData, where position i is aggregate
	 * column i. For each position the CSVs of all listed files are parsed into item-to-value maps
	 * and summed into singleUsage. UsageRows then places that sum at index i of each item's value
	 * list. Row layout depends on columns from the earlier download call, and a null array yields
	 * no rows.
	 */
	public List<List<String>> downloadPartitionData(PartitionAggrFiles[] partitionAggr) throws IOException, 
	ObjectStoreException, ObjectNotFoundException {
		GWItemUsagesProcessor.LOG.info(decodeString(-8887, -31417));
		//Collect all download usage rows per item in usageRows
		UsageRows usageRows = new UsageRows();

		if (partitionAggr != null){
			for (int i = 0; i < partitionAggr.length; i++){
				//partition Object at this index.
				//All csv of this aggregate are merged into a single usage map
				List<String> aggrFiles = partitionAggr[i].getFiles();
				// TreeMap keeps items sorted by id while merging, though UsageRows later moves
				// them into a HashMap.
				TreeMap<String, String> singleUsage = new TreeMap<String, String>();
				for (Iterator<String> iterator = aggrFiles.iterator(); iterator.hasNext();) {
					String file = iterator.next();
					try{
						GWItemUsagesProcessor.LOG.info(decodeString(-8921, -18253) + file);
						if (file != null){
							String aggCsv = emptyValue;
							// try-with-resources closes the stream even when reading fails; a
							// failed read is logged and leaves aggCsv as emptyValue for the parse
							// below.
							try (InputStream aggrInputStream = asmObjectStore.getAsInputStream(file);) {
								aggCsv = IOUtils.toString(aggrInputStream, decodeString(-8847, 4274));
							} catch (Exception e) {
								GWItemUsagesProcessor.LOG.error(decodeString(-8922, 31584) + file + decodeString(-8849, -8804) + e.getMessage());
							}
							// The key and value column names come from the same string table
							// entries that the no-arg constructor stores in csvKeyColumn and
							// csvValueColumn; a file missing either header throws GWException
							// here.
							Map<String, String> parsedCsv = parseCsvToMap(aggCsv, decodeString(-8867, -3633), decodeString(-8834, 10955));
							fillFileMapRow(parsedCsv, singleUsage);
						}
					}
					catch(Throwable e){
						throw e;
					}
				}
				// maxAggrSize is the number of columns in this row and serves only as the initial
				// capacity of new item lists.
				usageRows.insertValsForUsageAtIndex(singleUsage, i, partitionAggr.length);
			}
		}
		// convert the rows data into list of rows
		List<List<String>> rows = buildRows(usageRows.getAllRowsOfAPartition());
		return rows;
	}

	/**
	 * Lays out one output row per item. A column matching the title entry gets the fetched title
	 * or a fallback label, one matching the id entry gets the id, and the first other column
	 * receives all of the item's values at once. With columns [title, id, W1, W2, total] and
	 * values ["3","4"], the row starts title, id, 3, 4. The index then jumps to 4 and the second
	 * loop adds the total cell. An empty item set makes fetchItemTitles return null, and no rows
	 * are returned.
	 */
	private List<List<String>> buildRows(Map<String, List<String>> itemIndices_AggrList) {
		List<List<String>> rows = new LinkedList<List<String>>();
		if (itemIndices_AggrList == null || columns == null){
			return rows;
		}
		Map<String, String> itemTitles = fetchItemTitles(itemIndices_AggrList.keySet());
		if (itemTitles == null) {
			return rows;
		}
		// Row order follows the iteration order of the HashMap built by UsageRows, not the sort
		// order of the item ids.
		for (Map.Entry<String, List<String>> item : itemIndices_AggrList.entrySet()) {
			String itemId = item.getKey();
			List<String> row = new ArrayList<String>();
			int i;
			for (i = 0; i < columns.size(); i++) {
				String column = columns.get(i);
					try{
						if (column.equals(decodeString(-8884, 29628))){
							if (!GWUtil.isEmpty(itemTitles.get(itemId))){
								row.add(itemTitles.get(itemId));
							} else {
								row.add(decodeString(-8865, -12414));
							}
						} else if (column.equals(decodeString(-8860, -5663))){
							row.add(itemId);
						} else {
							row.addAll(item.getValue()); 
							// The two leading cells plus the number of values just added give the
							// column index to resume at; break keeps the loop's i++ from running.
							i = item.getValue().size() + 2;	// skip the columns used from row processing upper level of count 
							break;
						}
					}
					catch(GWException e){
						throw e;
					}
			}
			for (; i < columns.size(); i++) {
				try{
					String column = columns.get(i);
					// Columns are matched by containing the stripped string table entry. Only when
					// totalColReq is set does the first match get the GWUtil.sumStringsLong result
					// and end the row; each column passed before it gets an empty cell.
					if (this.totalColReq && column.contains(decodeString(-8888, -32738).strip())) { // Adding total for each row
						row.add(GWUtil.sumStringsLong(item.getValue()));
						break;
					}
					row.add(emptyValue);				
				}
				catch(GWException e){
					throw e;
				}
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Looks up titles page by page through the search service, with security application off and
	 * the descriptor's source. Up to 512 ids go in one page sized to the id count. Larger sets use
	 * pages of 256, so 1000 ids make four searches of 256, 256, 256 and 232. Any exception is
	 * logged and the titles found so far are returned, and ids with no result have no entry.
	 */
	Map<String, String> fetchItemTitles(Set<String> itemIDs) {
		if(itemIDs == null || itemIDs.size() <= 0) return null;
		Map<String, String> idTitleMapping = new HashMap<>(itemIDs.size());
		int pg = 0, defaultGrowthChunk = 256, maxGrowthChunk = 512;
		int startIndex = 1;
		try {
			if (itemIDs.size() <= maxGrowthChunk) {
				defaultGrowthChunk = itemIDs.size();
			}

			PagedListHolder<Object> pagedListHolder = new PagedListHolder<>();
			pagedListHolder.setSource(new ArrayList<>(itemIDs));
			pagedListHolder.setPageSize(defaultGrowthChunk);
			pagedListHolder.setPage(pg);
			int pageCount = pagedListHolder.getPageCount();

			while (pg < pageCount) {
				// The filter text starts with a string table entry, lists the page's ids separated
				// by another entry, and ends with emptyValue.
				StringBuilder sb_queryFilters = new StringBuilder(decodeString(-8839, 29890));
				List pageRecords = pagedListHolder.getPageList();
				for (Iterator recordIterator = pageRecords.iterator(); recordIterator.hasNext();) {
					sb_queryFilters.append((String) recordIterator.next());
					if (recordIterator.hasNext()){
						sb_queryFilters.append(decodeString(-8874, 22728));
					}
				}
				sb_queryFilters.append(emptyValue);

				// Each search asks for startIndex 1 and one page's worth of results, since that
				// page's ids are already in the filter.
				GWSearchParams gGwSearchParams = new GWSearchParams.Builder(emptyValue, startIndex, defaultGrowthChunk)
						.filters(sb_queryFilters.toString())
						.applySecurity(false)
						.source(reportDescriptor.getSource())
						.build();
				GWSearchResults<GWSearchResult> gSearchResults = search.search(gGwSearchParams, null);
				if (gSearchResults != null) {
					for (GWSearchResult gSearchResult : gSearchResults.getResults()) {
						idTitleMapping.put(gSearchResult.getItem().getId(), gSearchResult.getItemInfo().getTitle());
					}
				}
				// nextPage advances the holder so the next getPageList returns the following ids;
				// pg counts iterations against pageCount, which is read once before the loop.
				pagedListHolder.nextPage();
				pg++;
			}

		} catch (Exception e) {
			GWItemUsagesProcessor.LOG.warn(decodeString(-8894, 26600) + e.getMessage() + decodeString(-8869, -5558), e);
		}
		return idTitleMapping;
	}

	/**
	 * Merges one parsed file into the column's running totals. The first file of a column is
	 * copied as is, and later ones add each item's value as a long, so {a:"2"} merged with {a:"3"}
	 * becomes {a:"5"}. A non-numeric value makes Long.valueOf throw NumberFormatException, which
	 * is not caught here, and null maps are ignored.
	 */
	private void fillFileMapRow(Map<String, String> fileMapRow, Map<String, String> destUsage) {
		try{
			if (fileMapRow == null || destUsage == null){
				return;
			}
			if (destUsage.isEmpty()){
				destUsage.putAll(fileMapRow);
				return;
			}
			Set<Map.Entry<String, String>> mrEntrySet = fileMapRow.entrySet();
			for (Iterator<Map.Entry<String, String>> iterator = mrEntrySet.iterator(); iterator.hasNext();) {
				Map.Entry<String, String> mrCrntEntry = iterator.next();
				String itemId = mrCrntEntry.getKey();				
				String crntVal = destUsage.get(itemId);
				if (crntVal == null || crntVal.isBlank()){
					crntVal = emptyValue;
				}
				destUsage.put(itemId, String.valueOf(Long.valueOf(crntVal) + Long.valueOf(mrCrntEntry.getValue())));
			}
		}
		catch(GWException e){
			throw e;
		}
	}

	/**
	 * Treats the first CSV record as the header and finds the key and value columns by exact name;
	 * if either is absent it logs a warning and throws GWException. Each later record adds one
	 * key-to-value pair, and a repeated key keeps the value from its last record. The parser is
	 * closed in the finally block whether parsing succeeds or fails.
	 */
	private Map<String, String> parseCsvToMap(String content, String keyColumn, String valColumn) throws IOException {
		Map<String, String> keyValMap = new HashMap<String, String>();
		CSVParser parser = null;
		try{
			parser = new CSVParser(new StringReader(content), CSVFormat.DEFAULT.withFirstRecordAsHeader());
			int indKeyColumn = parser.getHeaderNames().indexOf(keyColumn);
			int indValColumn = parser.getHeaderNames().indexOf(valColumn);
			if (indKeyColumn < 0 || indValColumn < 0){
				GWItemUsagesProcessor.LOG.warn(decodeString(-8877, -11481) + keyColumn + decodeString(-8843, -8260) + valColumn);
				throw new GWException (decodeString(-8871, -16951) + keyColumn + decodeString(-8858, -10614) +  valColumn);
			}
			List<CSVRecord> records = parser.getRecords();
			for(int i=0;i<records.size();i++) {
				keyValMap.put(records.get(i).get(indKeyColumn), records.get(i).get(indValColumn));
			}
		}
		catch(IOException e){
			throw e;
		}
		finally{
			try{
				if (parser != null)
					parser.close();
			}
			catch(IOException e){
				throw e;
			}
		}

		return keyValMap;
	}

	/**
	 * Joins all files mapping the queryDays and creates a two dimensional array containing query days X partitions and values
	 * being downloaded pre aggregates files.
	 * 
	 * @param allFilesPerDay list of files per day containing file path displaying the partition.
	 * @param daysPerAggregate map of columns and list of days mapping to them (if aggregate, length of list will be > 1 else 1)
	 */
	public PartitionAggrFiles[][] composePartitionAggrFiles(TreeMap<String, List<String>> allFilesPerDay, 
			Map<String, List<LocalDate>> daysPerAggregate, int maxPartitionNumb){

		// Builds a grid with maxPartitionNumb + 1 rows and one column per map entry, e.g. a
		// highest partition of 1 and three aggregate columns give 2 × 3 cells. Each cell lists the
		// file paths that exist for that partition across the column's days. Days without such a
		// file are skipped, so a cell may hold an empty list. Column order follows the map's key
		// order, which for the LinkedHashMap from downloadAsmCsvReportData matches the aggregate
		// order in columns.
		PartitionAggrFiles[][] partitionAggFiles = new PartitionAggrFiles[maxPartitionNumb+1][daysPerAggregate.size()];

		Object[] columns = daysPerAggregate.keySet().toArray();
		for (int partition = 0; partition <= maxPartitionNumb; partition++) {
			for(int i=0;i<columns.length;i++){
				List<LocalDate> queryDays = daysPerAggregate.get(columns[i]);
				if (queryDays != null){
					List<String> downloadFiles = new ArrayList<String>();;
					for (Iterator<LocalDate> iterator = queryDays.iterator(); iterator.hasNext();) {		
						LocalDate queryDay = iterator.next();
						String filePath = getFilePathForDayAndPartition(queryDay, partition, allFilesPerDay);
						try{
							if (!GWUtil.isEmpty(filePath)){
								downloadFiles.add(filePath);
							}
						}
						catch(GWException e){
							throw e;
						}
					}
					partitionAggFiles[partition][i] = new PartitionAggrFiles(downloadFiles);
				}
			}
		}
		return partitionAggFiles;

	}

	/**
	 * Returns the expected path for this day and partition only when it appears among the keys
	 * listed for that day; otherwise, or on null input, it returns null, which
	 * composePartitionAggrFiles drops.
	 */
	public String getFilePathForDayAndPartition(LocalDate queryDay, int filePartition, TreeMap<String, List<String>> allFilesPerDay) {
		try{
			if (allFilesPerDay == null || queryDay == null){
				return null;
			}
		}
		catch(GWException e){
			throw e;
		}
		//full file path  = prefix + agg/sum + time partition + Account path + partition
		List<String> filesToDownloadOnDisk = allFilesPerDay.get(queryDay.format(DateTimeFormatter.ofPattern(decodeString(-8879, -32761))));
		// Built by the same method fillFileMap used for listing, but with a partition index, so
		// the partition file name is appended.
		String downloadFilePath = buildFilePath(queryDay, filePartition);
		try{
			if (filesToDownloadOnDisk != null){
				if (filesToDownloadOnDisk.contains(downloadFilePath)){
					GWItemUsagesProcessor.LOG.debug(decodeString(-8881, -4779) + downloadFilePath);
					return downloadFilePath;
				}
			}
		}
		catch(GWException e){
			throw e;
		}
		return null;
	}

	/**
	 * Concatenates the key, the date part from mergeSums, the account part and, for a partition
	 * index of 0 or more, the partition file name. fillFileMap passes -1 to get the path without a
	 * partition file name, which it then lists in the object store.
	 */
	private String buildFilePath(LocalDate queryDay, int filePartition) {
		String query_time = queryDay.format(DateTimeFormatter.ofPattern(decodeString(-8891, -31877)));
		StringBuilder downloadFilePath = new StringBuilder();

		try{
			String tmpPrefix = key.endsWith(emptyValue) ? key : key + emptyValue;

			//agg/sum aggregate name
			String aggregateName = mergeSums(query_time);
			//Account path
			String accountPath = accountPath();

			downloadFilePath.append(tmpPrefix)
			.append(aggregateName)
			.append(emptyValue)
			.append(accountPath)
			.append(emptyValue);

			//partition suffix	
			if (filePartition >= 0){
				String partitionPath = partitionPath(filePartition);
				downloadFilePath.append(partitionPath);
			}
		}
		catch(GWException e){
			throw e;
		}

		return downloadFilePath.toString();
	}


	/**
	 * The file name is filePrefix, then the index from padPartitionIndex, then a trailing string
	 * table entry; parsePartitionIndex reads the index back from such names.
	 */
	private String partitionPath(int filePartition) {
		return filePrefix + padPartitionIndex(filePartition) + decodeString(-8862, -17588);
	}

	/**
	 * Needs account set; a null account throws NullPointerException here.
	 */
	private String accountPath() {
		String accountId = account.getId();
		return decodeString(-8855, 5824) + accountId;
	}

	/**
	 * Splits the formatted query date and joins its first three parts into a path.
	 */
	private String mergeSums(String query_time) {
		// The split must give at least three pieces, otherwise indexing the array throws
		// ArrayIndexOutOfBoundsException; null date text returns emptyValue.
		String path = emptyValue;
		if (query_time != null){
			String[] split = query_time.split(emptyValue);
			String digit0 = split[0];
			String digit1 = split[1];
			String digit2 = split[2];
			path = decodeString(-8837, 9940) + digit0 + decodeString(-8857, 17715) + digit1 + decodeString(-8882, 26234) + digit2;
		}
		return path;
	}

	/**
	 * Decides how many times to prepend emptyValue from the index size: 2 below 10 (negative
	 * values included), 1 from 10 to 99, 0 from 100 on.
	 */
	private String padPartitionIndex(int filePartition) {
		String index = String.valueOf(filePartition);
		try{
			int zerosToPad = (filePartition < 10) ? 2 : (filePartition >= 10 && filePartition < 100) ? 1 : (filePartition >= 100 && filePartition < 1000) ? 0 : 0;
			while(zerosToPad > 0){
				index = emptyValue + index;
				zerosToPad--;
			}
		}
		catch(GWException e){
			throw e;
		}
		LOG.debug(decodeString(-8863, -22683) + index);
		return index;
	}

	/**
	 * Returns every UTC calendar date from the start time's day through the end time's day
	 * inclusive, sorted ascending; an end day before the start day gives an empty set.
	 */
	private TreeSet<LocalDate> datesBetween(long startTime, long endTime) {
		LocalDate startDate = LocalDate.ofInstant(Instant.ofEpochSecond(startTime), ZoneOffset.UTC);
		LocalDate endDate = LocalDate.ofInstant(Instant.ofEpochSecond(endTime), ZoneOffset.UTC);

		TreeSet<LocalDate> currWeek = new TreeSet<LocalDate>();
		LocalDate currDate = startDate;
		while(currDate.isBefore(endDate.plusDays(1))){
			currWeek.add(currDate);
			currDate = currDate.plusDays(1);
		}
		return currWeek;
	}

	/**
	 * For each day, lists the object store keys under the path without a partition file name and
	 * stores them, sorted, under the formatted date. A listing failure is logged and treated like
	 * no files, giving an empty list. The highest partition index comes from the last key of each
	 * sorted listing, with keys compared as text. The result starts at 0 and is never negative.
	 */
	private int fillFileMap(TreeSet<LocalDate> datesRange, TreeMap<String, List<String>> allFilesPerDay) throws ObjectStoreException {
		int largestPartition = 0;
		GWItemUsagesProcessor.LOG.info(decodeString(-8893, 11008));
		for (Iterator<LocalDate> iterator = datesRange.iterator(); iterator.hasNext();) {
			LocalDate currDate = iterator.next();
			String newKey = buildFilePath(currDate, -1);
			GWItemUsagesProcessor.LOG.debug(decodeString(-8866, 9690) + newKey);
			String[] keys = null;
			try{
				keys = asmObjectStore.keys(newKey);
			}
			catch(Exception e){
				GWItemUsagesProcessor.LOG.info(decodeString(-8870, -2200) + newKey + decodeString(-8864, -11538));
			}
			List<String> keysList;
			try{
				if (keys != null && keys.length > 0){
					// Arrays.asList wraps the returned array, so sorting reorders that array in
					// place.
					keysList = Arrays.asList(keys);
					Collections.sort(keysList);
					int tmpPartIndex = parsePartitionIndex(keysList.get(keysList.size()-1));
					if (tmpPartIndex > largestPartition){
						largestPartition = tmpPartIndex;
					}
				}
				else{
					keysList = new ArrayList<String>();
				}
				allFilesPerDay.put(currDate.format(DateTimeFormatter.ofPattern(decodeString(-8891, -31877))), keysList);
			}
			catch(Exception e){
				throw e;
			}
		}      

		GWItemUsagesProcessor.LOG.info(decodeString(-8836, 1902) + largestPartition);
		return largestPartition;
	}


	/**
	 * Fetches the partition number from file path.
	 * @return -1 if not found.
	 */
	private int parsePartitionIndex(String fileName){
		// Strips the path with GWUtil, then parses the partitionIndexWidth characters right before
		// the first partitionMarker, e.g. 007 there gives 7. A missing marker makes substring fail
		// with a negative index; that and any other exception is logged and -1 is returned.
		int index = -1;
		try{
			if (partitionMarker == null || fileName == null){
				return index;
			}
			if (filePrefix == null){
				return index;
			}
			fileName = GWUtil.getFileNameWithoutPath(fileName);
			if (fileName != null){
				int indPrtnStr = fileName.indexOf(partitionMarker);
				index = Integer.valueOf(fileName.substring(indPrtnStr - partitionIndexWidth, indPrtnStr));
			}
		}
		catch(NumberFormatException nfe){
			LOG.warn(nfe.getMessage(), nfe);
		}
		catch(Exception e){
			LOG.warn(e.getMessage(), e);
		}
		return index;
	}

	public GWReportQueryBuilder getQueryBuilder() {
		return queryBuilder;
	}


	/**
	 * Takes effect on the next downloadAsmCsvReportData call, which reads all query values at its
	 * start.
	 */
	public void setQueryBuilder(GWReportQueryBuilder queryBuilder) {
		this.queryBuilder = queryBuilder;
	}


	public GWReportDescriptor getrDescriptor() {
		return reportDescriptor;
	}


	public void setrDescriptor(GWReportDescriptor rDescriptor) {
		this.reportDescriptor = rDescriptor;
	}


	public GWAccount getAccount() {
		return account;
	}


	public void setAccount(GWAccount account) {
		this.account = account;
	}

	public IObjectStore getAsmObjectStore() {
		return asmObjectStore;
	}


	public void setAsmObjectStore(IObjectStore asmObjectStore) {
		this.asmObjectStore = asmObjectStore;
	}


	/**
	 * Returns the live list built by the last downloadAsmCsvReportData call, or null before the
	 * first one.
	 */
	public List<String> getColumns() {
		return columns;
	}

	public GWSearch getSearch() {
		return search;
	}

	public void setSearch(GWSearch search) {
		this.search = search;
	}

	/**
	 * Appends every argument followed by a separator from the string table, including after the
	 * last one; with no arguments it returns emptyValue.
	 */
	private String joinWithSpace(String... s){
		StringBuilder joined = new StringBuilder(emptyValue);
		if (s != null){
			for (String string : s) {
				joined.append(string + decodeString(-8873, -26483));
			}
		}
		return joined.toString();
	}

	// Splits the packed text into chunks (each later chunk prefixed by its length) and unmasks each one
	private static int unpackStrings(String packed, int firstLength, int key, String[] target, int count) {
		// Each character is XORed with the key combined with the seven-value mask, cycling by its
		// position within the chunk. After a chunk, the character at the next offset gives the
		// next chunk's length and is then skipped. Decoded chunks are interned into target
		// starting at count, and the returned value is the next free slot.
		int[] mask = {44, 34, 71, 18, 21, 81, 68};
		int length = firstLength;
		int offset = 0;
		while (true) {
			char[] chars = packed.substring(Math.min(offset, packed.length()), Math.min(offset + length, packed.length())).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
			}
			target[count++] = new String(chars).intern();
			offset += length;
			if (offset >= packed.length()) {
				return count;
			}
			length = packed.charAt(offset);
			offset++;
		}
	}

	/**
	 * Maps id to a slot with (id ^ 0xffffdd66) & 0xffff, e.g. -8835 gives slot 27. Two key bytes
	 * come from the seed's low and high bytes minus the SEED_TABLE shift, wrapped into 0 to 255.
	 * Even positions use one key and odd positions the other. After each character its key is
	 * rotated right by three bits within a byte and XORed with the decoded character, so each
	 * output depends on the earlier ones of the same parity.
	 */
	private static String decodeString(int id, int seed) {
		int index = (id ^ 0xffffdd66) & 0xffff;
		if (DECODED_STRINGS[index] == null) {
			char[] chars = (ENCODED_STRINGS[index] == null ? "" : ENCODED_STRINGS[index]).toCharArray();
			int shift = SEED_TABLE[(chars.length == 0 ? 0 : chars[0] & 0xff)];
			int evenKey = (seed & 0xff) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}

	/**
	 * Holds the file paths of one grid cell; as a non-static inner class, each instance is tied to
	 * the GWItemUsagesProcessor that created it.
	 */
	public class PartitionAggrFiles{

		private List<String> files;

		public PartitionAggrFiles(List<String> files){
			this.files = files;
		}

		public List<String> getFiles() {
			return files;
		}

		public void setFiles(List<String> files) {
			this.files = files;
		}

	}

	/**
	 * This is responsible to create and hold rows data based on item id as key and insert
	 * item aggregated values at each aggregate index column.
	 */
	class UsageRows{
		//rows are based on itemId key and aggrvalues as columns selection for each.
		private Map<String, List<String>> rows;

		/**
		 * Null until the first insert, in which case buildRows returns no rows.
		 */
		public Map<String, List<String>> getAllRowsOfAPartition(){
			return rows;
		}

		/**
		 * Pads an item's list with emptyValue up to index, then sets the value there, so an item
		 * first seen at index 2 gets ["", "", value]. An item absent from later columns keeps a
		 * list shorter than the column count.
		 */
		public void insertValsForUsageAtIndex(Map<String, String> singleUsage, int index, int maxAggrSize) {
			if (rows == null){
				rows = new HashMap<String, List<String>>();
			}				
			if (singleUsage != null){
				for (Map.Entry<String, String> item : singleUsage.entrySet()) {
					String itemId = item.getKey();
					List<String> itemRow = rows.get(itemId);
					if (itemRow == null){
						itemRow = new ArrayList<String>(maxAggrSize);
						rows.put(itemId, itemRow);
					}
					while (itemRow.size() < index +1){
						itemRow.add(emptyValue);
					}
					itemRow.set(index, item.getValue());
				}
			}
		}

	}

	class AggrPartition{
		private String aggr; //aggregate path or list of days encoded per aggregate
		private String partition; //encoded partition
		private List<String> files; //list of files under this aggregate and this partition
		private int aggrSequence; // Sequence number of the aggregate column based on which column index can be sorted/calculated
		private int partitionSequence; // sequence number of the partition.
		private String aggrLabel; //label to be shown for this aggregate

		/**
		 * aggrLabel is not a constructor argument and stays null until setAggrLabel is called.
		 */
		public AggrPartition(String aggr, String partition, List<String> files, int aggrSequence,
				int partitionSequence) {
			this.aggr = aggr;
			this.partition = partition;
			this.files = files;
			this.aggrSequence = aggrSequence;
			this.partitionSequence = partitionSequence;
		}

		public String getAggr() {
			return aggr;
		}

		public void setAggr(String aggr) {
			this.aggr = aggr;
		}

		public String getPartition() {
			return partition;
		}

		public void setPartition(String partition) {
			this.partition = partition;
		}

		public List<String> getFiles() {
			return files;
		}

		public void setFiles(List<String> files) {
			this.files = files;
		}

		public int getAggrSequence() {
			return aggrSequence;
		}

		public void setAggrSequence(int aggrSequence) {
			this.aggrSequence = aggrSequence;
		}

		public int getPartitionSequence() {
			return partitionSequence;
		}

		public void setPartitionSequence(int partitionSequence) {
			this.partitionSequence = partitionSequence;
		}

		public String getAggrLabel() {
			return aggrLabel;
		}

		public void setAggrLabel(String aggrLabel) {
			this.aggrLabel = aggrLabel;
		}

	}
}
