package com.evleria.maplet;

import java.util.List;

/**
 * 地图数据提供器。该接口定义了从地图资源文件中，按照指定的范围取所需要的地图要素数据的方法。
 * 地图要素类型通过 inDatakind 参数提供。外部使用人员一般无需关心。
 *
 */
public interface MapDataProvider {

/**
 * 获取数据
 * @param env 取值范围
 * @param level 地图级别
 * @param inDatakind 要获取的目标要素的类型
 * @param outlist 结果列表
 */
	public void getData(MapEnvelope env,int level,int inDatakind,List<MapObj> outlist);

}
