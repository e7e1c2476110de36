/*
 * Binds a NetworkInfoBean to its row: each stored address is split on dots into its input. The
 * save handler reads the three inputs back and checks them in the order IP, mask, gateway, showing
 * only the first failure. The three values are written to the item only after all checks pass, so
 * a rejected save leaves the item unchanged. The DNS button hands the item on as it is, without
 * reading or checking the inputs.
 */
package com.dratalin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.dratalin.settings.widget.InputNetworkEditText

/**
 * 静态 IP 行：IP 地址、子网掩码、默认网关三个输入框，保存（qw）与测试 DNS（ql）按钮。
 * 保存前检查填写的地址，不合法的给出提示并不回调；合法的写回 [NetworkInfoBean] 后回调 [onClick]。
 */
class NetworkInfoBinder(private val onClick: (View, NetworkInfoBean) -> Unit) :
    ItemViewBinder<NetworkInfoBean, NetworkInfoBinder.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val etIP: InputNetworkEditText = itemView.findViewById(ViewIds.etIP)
        val etSubnetMask: InputNetworkEditText = itemView.findViewById(ViewIds.etSubnetMask)
        val etDefaultGateway: InputNetworkEditText = itemView.findViewById(ViewIds.etDefaultGateway)
        val btSave: View = itemView.findViewById(R.id.qw)
        val btDns: View = itemView.findViewById(R.id.ql)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_network_info, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NetworkInfoBean) {
        holder.etIP.setValues(item.ipAddress?.split("."))
        holder.etSubnetMask.setValues(item.subnetMask?.split("."))
        holder.etDefaultGateway.setValues(item.defaultGateway?.split("."))
        holder.btSave.setOnClickListener { view ->
            val ipAddress = holder.etIP.getInputUrl()
            val subnetMask = holder.etSubnetMask.getInputUrl()
            val defaultGateway = holder.etDefaultGateway.getInputUrl()
            // A blank field skips its check, so an empty field passes and is written back blank.
            val hint = when {
                ipAddress.isNotBlank() && !NetworkUtils.checkNetworkParams(ipAddress) -> R.string.invalid_ip_address
                subnetMask.isNotBlank() && !isSubnetMask(subnetMask) -> R.string.invalid_subnet_mask
                defaultGateway.isNotBlank() && !NetworkUtils.checkNetworkParams(defaultGateway) -> R.string.invalid_gateway
                else -> 0
            }
            // A hint of 0 means every check passed.
            if (hint != 0) {
                Toast.makeText(view.context, hint, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            item.ipAddress = ipAddress
            item.subnetMask = subnetMask
            item.defaultGateway = defaultGateway
            onClick(view, item)
        }
        holder.btDns.setOnClickListener { view -> onClick(view, item) }
    }

    /** 掩码须是点分地址且高位连续为 1，如 255.255.255.0 */
    private fun isSubnetMask(mask: String): Boolean {
        if (!NetworkUtils.checkNetworkParams(mask)) return false
        val prefixLength = IpMaskUtils.calcPrefixLengthByMack(mask)
        return prefixLength > 0 && IpMaskUtils.calcMaskByPrefixLength(prefixLength) == mask.trim()
    }
}
