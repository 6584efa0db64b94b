package ntp.streetsoft.parser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import ntp.bean.BillDataBean;

/**
 * Reads the StreetSoft treasury file: one issue a line, "issue,price,yield" (e.g.
 * "BILL 3MO,4.12,4.21"); blank lines and lines starting with # are skipped. The issues are
 * grouped by their type, the issue's first word (BILL, NOTE, BOND, ...).
 */
public class StreetSoftwareInterestRateParser {

    public HashMap<String,ArrayList<BillDataBean>> parseTreasuryData(String fileName) {
        HashMap<String,ArrayList<BillDataBean>> map = new HashMap<String,ArrayList<BillDataBean>>();
        try {
            for (String line : Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#"))
                    continue;
                String[] fields = line.split(",");
                String issue = fields[0].trim();
                map.computeIfAbsent(issue.split(" ")[0], k -> new ArrayList<BillDataBean>())
                        .add(new BillDataBean(issue, Double.parseDouble(fields[1].trim()), Double.parseDouble(fields[2].trim())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
