/*
 * Parses the array held under the key spelled "results:", colon included, into items with type,
 * id, content, thumbnail and mark, each read with optString so missing members become empty
 * strings. A payload without that exact key yields an empty list, and a JSONException returns the
 * items built before it.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomData {
	//{"type":"group","id":"","content":"","thumbnail":""}
	public String type;
	public String id;
	public String content;
	public String thumbnail;
	public String mark;
	
	public static List<RandomData> parseDataListFromJSON(String JSONdata) {
		List<RandomData> datas = new ArrayList<RandomData>();
		try {
			JSONObject jsonO = new JSONObject(JSONdata);
			if (!jsonO.isNull("results:")) {
				JSONArray posterArr = jsonO.getJSONArray("results:");
				for (int i = 0; i < posterArr.length(); i++) {
					JSONObject json = posterArr.getJSONObject(i);
					RandomData data = new RandomData();
					data.type = json.optString("type");
					data.id = json.optString("id");
					data.content =  json.optString("content");
					data.thumbnail =  json.optString("thumbnail");
					data.mark = json.optString("mark");
					datas.add(data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return datas;
		}
		return datas;
	}

}
