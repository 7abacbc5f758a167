/*
 * Stores areas in the SharedPreferences file named area instead of the database, one entry per
 * area, keyed by id, with a comma-joined value. getAllArea parses and sorts every entry, and
 * getProvince and getCityByProvice filter that full list, so each of them reads the whole file.
 */
package cn.evledex.mmcommon.dao;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.mmcommon.model.AreaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class AreaFileImplDAO {

	private static final String FILENAME = "area";
	private SharedPreferences sp;
	
	public AreaFileImplDAO(Context context) {
		sp=context.getSharedPreferences(FILENAME, Context.MODE_WORLD_WRITEABLE);
	}
	
	public int getCount(){
		Map<String, String> map=(Map<String, String>) sp.getAll();
		return map.size();
	}
	
	public ArrayList<AreaInfo> getAllArea(){
		ArrayList<AreaInfo> list=new ArrayList<AreaInfo>();
		Map<String, String> map=(Map<String, String>) sp.getAll();
		
		for(Map.Entry<String, String> e:map.entrySet()){
			AreaInfo areaInfo=new AreaInfo();
			areaInfo.setId(e.getKey());
			
			// stored value: name,code,superiorCode,index
			String[] tmp=e.getValue().split(",");
			areaInfo.setName(tmp[0]);
			areaInfo.setCode(tmp[1]);
			areaInfo.setSuperiorCode(tmp[2]);
			areaInfo.setIndex(Integer.valueOf(tmp[3]));
			list.add(areaInfo);
		}
		
		// Sorts ascending by the stored index, so the list follows index order rather than the
		// unordered map order; equal indexes compare as 0.
		Collections.sort(list, new Comparator<AreaInfo>(){

			@Override
			public int compare(AreaInfo lhs, AreaInfo rhs) {
				return lhs.getIndex() < rhs.getIndex() ? -1 :   
			        (lhs.getIndex() > rhs.getIndex() ? 1 : 0); 
			}});
		
		return list;
	}
	
	public void insert(AreaInfo areaInfo){
		SharedPreferences.Editor e=sp.edit();
		// The area id is the key, so inserting an id that is already stored replaces its value.
		e.putString(areaInfo.getId(), areaInfo.value());
		e.commit();
	}
	
	/**
	 * Commits once per item through insert(AreaInfo); a null list does nothing.
	 */
	public void insert(ArrayList<AreaInfo> list){
		if(list!=null){
			for(AreaInfo info:list)
				insert(info);
			System.out.println("insert success ,count: "+list.size());
		}
	}
	
	public ArrayList<AreaInfo> getProvince(){
		ArrayList<AreaInfo> ret=new ArrayList<AreaInfo>();
		ArrayList<AreaInfo> all=getAllArea();
		for(AreaInfo info:all){
			// Top-level areas are those whose superior code is 0000 or -1.
			if(info.getSuperiorCode().equals("0000") || info.getSuperiorCode().equals("-1")){
				ret.add(info);
			}
		}
		return ret;
	}
	
	public ArrayList<AreaInfo> getCityByProvice(AreaInfo provice){
		ArrayList<AreaInfo> ret=new ArrayList<AreaInfo>();
		ArrayList<AreaInfo> all=getAllArea();
		for(AreaInfo info:all){
			if(info.getSuperiorCode().equals(provice.getCode())){
				ret.add(info);
			}
		}
		return ret;
	}
	
	public void clear(){
		SharedPreferences.Editor editor=sp.edit();
		editor.clear();
		editor.commit();
	}
}
