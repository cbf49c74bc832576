package com.rallevex.portalmobile.entity.event

//刷新工作台列表
class RefreshWorkSpaceListEvent {
}
